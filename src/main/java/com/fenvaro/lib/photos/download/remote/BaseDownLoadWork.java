package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import net.DownloadClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import model.CutoutStencil;
import model.DownloadItem;

/**
 * Base of the download workers: runs the subclass's work with an HTTP client, and gives it the local file of a
 * resource and the download of a URL into it. Files go to files/download/ under the resource's downloadPath.
 */
public abstract class BaseDownLoadWork extends Worker {
    public BaseDownLoadWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public final Result doWork() {
        return doWork(new DownloadClient(), getApplicationContext());
    }

    public abstract Result doWork(DownloadClient client, Context context);

    /** The local file of a resource, its folder made; null when it has no downloadPath or the folder can't be made. */
    public File createFile(Context context, DownloadItem item) {
        if (TextUtils.isEmpty(item.downloadPath)) {
            return null;
        }
        return withFolder(new File(context.getFilesDir(), "download/" + item.downloadPath));
    }

    /** The local file of one of a stencil's files, by its name; null when it has no name. */
    public File createCutoutFile(Context context, CutoutStencil stencil, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return withFolder(new File(context.getFilesDir(), "download/cutout_stencil/" + stencil.id + "/" + name));
    }

    private static File withFolder(File file) {
        File folder = file.getParentFile();
        return folder.isDirectory() || folder.mkdirs() ? file : null;
    }

    /** Downloads the URL into the file, reporting the percent done; false (and no file) when it fails. */
    public boolean downloadTo(DownloadClient client, File file, String url) {
        if (url == null) {
            return false;
        }
        try {
            HttpURLConnection connection = client.get(url);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                long length = connection.getContentLengthLong();
                long done = 0;
                int reported = -1;
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (percent != reported) {
                        reported = percent;
                        onDownloadProgress(percent);
                    }
                }
            } finally {
                connection.disconnect();
            }
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }

    /** Called as a file downloads, with the percent done. */
    protected void onDownloadProgress(int percent) {
    }
}
