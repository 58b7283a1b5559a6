/*
 * Shows a dialog with a title, a content heading, body text and an icon, and hands the user's
 * answer to a Callback. The constructor only stores the values. onCreate puts them into the layout
 * and wires the two buttons. Each button closes the dialog first and then calls its callback
 * method.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import belbenor.cutout.photoeditor.R;

/** Explains why a permission is needed before it is asked for: "Allow" asks, "Not now" closes. */
public class PermissionDialog extends Dialog {
    /** What the buttons do. */
    public interface Callback {
        /** The user agreed: the permission is requested. */
        void onAllow();

        /**
         * The user declined. This runs after the dialog has already been dismissed.
         */
        void onDeny();
    }

    private final String title;
    private final String contentTitle;
    private final String content;
    private final int icon;
    private final Callback callback;

    /**
     * icon is a drawable resource id that is passed to setImageResource. Both buttons call
     * callback without a null check.
     */
    public PermissionDialog(Activity activity, String title, String contentTitle, String content, int icon, Callback callback) {
        super(activity);
        this.title = title;
        this.contentTitle = contentTitle;
        this.content = content;
        this.icon = icon;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android throws if a window feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        ((TextView) findViewById(R.id.permission_title)).setText(title);
        ((TextView) findViewById(R.id.permission_content_title)).setText(contentTitle);
        ((TextView) findViewById(R.id.permission_content)).setText(content);
        ((ImageView) findViewById(R.id.permission_icon)).setImageResource(icon);
        // dismiss() runs before the callback, so the dialog is already closing by the time the
        // permission request or any follow-up starts.
        findViewById(R.id.permission_allow).setOnClickListener(v -> {
            dismiss();
            callback.onAllow();
        });
        findViewById(R.id.permission_deny).setOnClickListener(v -> {
            dismiss();
            callback.onDeny();
        });
    }
}
