package app.task;

import androidx.fragment.app.FragmentActivity;

import app.background.TextFragment;
import model.FontItem;

/**
 * Downloads a font again from a background thread: kind 0 when its file went missing, 1 when it
 * never had one. The download itself starts on the main thread through the text tool.
 */
public final class FontDownloadTask implements Runnable {
    public final int kind;
    public final TextFragment fragment;
    public final FontItem item;

    public FontDownloadTask(int kind, TextFragment fragment, FontItem item) {
        this.kind = kind;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> fragment.downloadFont(item));
        }
    }
}
