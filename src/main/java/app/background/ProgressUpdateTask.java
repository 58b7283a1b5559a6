package app.background;

/**
 * Shows one progress value on the detail fragment's view as a bar and percent text, and stores it
 * in currentProgress. It touches views, so it must run on the UI thread.
 */
public final class ProgressUpdateTask implements Runnable {
    public ProgressUpdateTask(StickerDownloadFragment fragment, int progress) {
        this.fragment = fragment;
        this.progress = progress;
    }

    @Override
    public void run() {
        fragment.mDownLoadProgressView.setProgress(progress);
        fragment.mDownLoadProgressView.setText(progress + "%");
        fragment.currentProgress = progress;
    }

    public final StickerDownloadFragment fragment;
    public final int progress;
}
