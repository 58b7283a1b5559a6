package belbenor.cutout.photoeditor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fenvaro.cutoutbackgroud.download.CutoutBackgroundConfigParserWorker;
import com.fenvaro.cutoutbackgroud.download.CutoutStencilConfigParserWorker;
import com.fenvaro.cutoutbackgroud.download.CutoutStickerConfigFileParserWork;
import com.fenvaro.cutoutbackgroud.download.FontConfigParserWorker;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import app.cutout.intent.PhotoCutoutLauncher;
import app.provider.CutoutProviderHolder;
import config.ServerConfig;

/**
 * The app's Application: at start-up it hands the cutout launcher's provider to CutoutProviderHolder and syncs the resource catalogue (backgrounds, stencils, stickers, fonts)
 * from the resource server into the resource database. WorkManager starts on first use with the configuration
 * given here.
 */
public class CutoutApplication extends AbstractApplication implements Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();
        // The screens that start a cutout (shop, save screen, cutout library) get their launcher here.
        CutoutProviderHolder.setCutoutProvider(PhotoCutoutLauncher::new);
        syncCatalogue(this);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /** Enqueues the four config workers once the network is there; a sync still waiting is kept. */
    public static void syncCatalogue(Context context) {
        enqueueConfig(context, CutoutBackgroundConfigParserWorker.class, "cutout_background.json");
        enqueueConfig(context, CutoutStencilConfigParserWorker.class, "cutout_stencil.json");
        enqueueConfig(context, CutoutStickerConfigFileParserWork.class, "sticker.json");
        enqueueConfig(context, FontConfigParserWorker.class, "font.json");
    }

    private static void enqueueConfig(Context context, Class<? extends ListenableWorker> worker, String config) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(new Data.Builder().putString("key-uri", ServerConfig.getBaseUrl() + "config/" + config).build())
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(config, ExistingWorkPolicy.KEEP, request);
    }
}
