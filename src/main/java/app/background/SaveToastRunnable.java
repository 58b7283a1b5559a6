package app.background;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import belbenor.cutout.photoeditor.R;

import util.AppContext;

/**
 * Shows a custom "saved" toast near the top of the screen, unless there is no drawable or
 * skipToast is set.
 */
public final class SaveToastRunnable implements Runnable {
    public final SaveResultFragment host;
    public final Drawable drawable;
    public final boolean skipToast;

    public SaveToastRunnable(SaveResultFragment stickerHost, Drawable drawable,
                      boolean z) {
        this.host = stickerHost;
        this.drawable = drawable;
        this.skipToast = z;
    }

    @Override
    public final void run() {
        Drawable drawable = this.drawable;
        if (drawable != null && !this.skipToast) {
            // The offset is half the drawable's height plus statusBarOffset; for example, a 120 px
            // drawable and a 60 px offset give 120 px.
            int intrinsicHeight = drawable.getIntrinsicHeight() / 2;
            SaveResultFragment stickerFragment = this.host;
            int i = intrinsicHeight + stickerFragment.statusBarOffset;
            String string = stickerFragment.getResources().getString(R.string.background_save_successfully);
            // The assignment also replaces the shared AppContext.context, which the Toast below is
            // built with.
            LayoutInflater from = LayoutInflater.from(AppContext.context = stickerFragment.getActivity());
            View inflate = from.inflate(R.layout.toast_view, null);
            ((ImageView) inflate.findViewById(R.id.toast_image)).setBackgroundResource(R.drawable.ic_save_success);
            ((TextView) inflate.findViewById(R.id.toast_text)).setText(string);
            Toast toast = new Toast(AppContext.context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, i);
            toast.setView(inflate);
            toast.show();
        }
    }
}
