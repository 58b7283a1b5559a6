/*
 * Each run opens a new DownloadClient, reads the whole response through fastjson and closes the
 * connection before parsing starts. The subclass supplies the ConfigParser, which receives the
 * application context. Download and JSON errors are logged under the uri and fail the run, but an
 * exception thrown by the parser itself is not caught here.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import net.DownloadClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import parser.ConfigParser;

/**
 * Base of the catalogue config workers: downloads the config at the input's "key-uri" and hands its JSON to the
 * worker's parser. Succeeds when the parser took it; a failed download or unreadable JSON fails.
 */
public abstract class DownLoadConfigFileWorker extends Worker {
    public DownLoadConfigFileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract ConfigParser getConfigParser();

    @NonNull
    @Override
    public Result doWork() {
        // Without an input uri there is nothing to fetch, so the run fails before any network
        // call.
        String uri = getInputData().getString("key-uri");
        if (uri == null) {
            return Result.failure();
        }
        JSONObject config;
        try {
            HttpURLConnection connection = new DownloadClient().get(uri);
            try (InputStream in = connection.getInputStream()) {
                config = JSON.parseObject(in, StandardCharsets.UTF_8, JSONObject.class);
            } finally {
                // The connection is dropped whether reading succeeds or throws, so a parse error
                // does not leave it open.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            Log.e("DownLoadConfigFileWorker", uri + ": " + e);
            return Result.failure();
        }
        // A response that yields no object, such as an empty body, fails here rather than reaching
        // the parser.
        if (config == null) {
            return Result.failure();
        }
        return getConfigParser().parse(config, getApplicationContext()) ? Result.success() : Result.failure();
    }
}
