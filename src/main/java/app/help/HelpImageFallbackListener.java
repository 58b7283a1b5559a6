/*
 * Watches the retry load of the help image. When it fails, it asks the dialog's handler to reveal
 * the help list and pager instead of retrying. A successful load triggers nothing extra.
 */
package app.help;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Whenever onLoadFailed is called, it schedules message 1, which shows the help list and pager.
 */
public final class HelpImageFallbackListener implements RequestListener<Drawable> {

    public final HelpDialog helpDialog;

    public HelpImageFallbackListener(HelpDialog helpDialog) {
        this.helpDialog = helpDialog;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // The handler is null after dismiss, so a failure arriving late posts nothing.
        if (helpDialog.handler != null) {
            // Removing any pending message 1 first keeps only one queued.
            helpDialog.handler.removeMessages(1);
            helpDialog.handler.sendEmptyMessageDelayed(1, 10);
        }
        // Returning false leaves Glide's own failure handling in place.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        // Returning false lets Glide put the image into the view as usual.
        return false;
    }
}
