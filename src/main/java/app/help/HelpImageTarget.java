package app.help;

import android.graphics.drawable.Drawable;

import j4.g_2;

import u3.s_2;

/**
 * Whenever e is called, it schedules message 1, which shows the help list and pager.
 */
public final class HelpImageTarget implements g_2<Drawable> {

    public final HelpDialog helpDialog;

    public HelpImageTarget(HelpDialog helpDialog) {
        this.helpDialog = helpDialog;
    }

    @Override
    public void e(s_2 e) {
        // The handler is null after dismiss, so late callbacks post nothing.
        if (helpDialog.handler != null) {
            // Removing the pending message first keeps at most one message 1 queued.
            helpDialog.handler.removeMessages(1);
            helpDialog.handler.sendEmptyMessageDelayed(1, 10);
        }
    }

    @Override
    public void j(Object resource, boolean hasTransient) {

    }
}
