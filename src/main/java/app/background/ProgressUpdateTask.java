package app.background;

import com.fenvaro.cutoutbackgroud.view.DownLoadProgressView;

/**
 * Shows one progress value on the detail fragment's view as a bar and percent text, and stores it
 * in pageIndex. It touches views, so it must run on the UI thread.
 */
public final class ProgressUpdateTask implements Runnable {
    public ProgressUpdateTask(StickerDownloadFragment owner, int p) {
        fragment = owner;
        progress = p;
    }

    @Override
    public void run() {
        StickerDownloadFragment owner = fragment;
        int p = progress;
        DownLoadProgressView downLoadProgressView = owner.mDownLoadProgressView;
        downLoadProgressView.setProgress(p);
        DownLoadProgressView downLoadProgressView2 = owner.mDownLoadProgressView;
        downLoadProgressView2.setText(p + "%");
        owner.currentProgress = p;
    }

    public final StickerDownloadFragment fragment;
    public final int progress;
}
