/*
 * Shows a short custom toast near the top of the screen saying the save succeeded, offset by half
 * the drawable's height plus the host's status bar offset; it does nothing when the drawable is
 * null or skipToast is set.
 */
package app.background;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import belbenor.cutout.photoeditor.R;

import util.AppContext;

public final class SaveToastRunnable implements Runnable {
    public final SaveResultFragment host;
    public final Drawable drawable;
    public final boolean skipToast;

    public SaveToastRunnable(SaveResultFragment host, Drawable drawable,
                      boolean skipToast) {
        this.host = host;
        this.drawable = drawable;
        this.skipToast = skipToast;
    }

    @Override
    public final void run() {
        if (drawable != null && !this.skipToast) {
            // Integer halving: a 200px drawable and a 60px offset put the toast 160px from the
            // top; getIntrinsicHeight returns -1 for no intrinsic size, which halves to 0.
            int intrinsicHeight = drawable.getIntrinsicHeight() / 2;
            int yOffset = intrinsicHeight + host.statusBarOffset;
            String text = host.getResources().getString(R.string.background_save_successfully);
            // Also stores the activity in AppContext.context, which the Toast constructor below
            // reads.
            LayoutInflater inflater = LayoutInflater.from(AppContext.context = host.getActivity());
            View toastView = inflater.inflate(R.layout.toast_view, null);
            toastView.findViewById(R.id.toast_image).setBackgroundResource(R.drawable.ic_save_success);
            ((TextView) toastView.findViewById(R.id.toast_text)).setText(text);
            Toast toast = new Toast(AppContext.context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, yOffset);
            toast.setView(toastView);
            toast.show();
        }
    }
}
