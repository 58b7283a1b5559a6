// Stand-in for the maker's promotion/xmlparser library: the promotion dialog that a Builder
// describes (theme, layout, size, gravity, dim, cancel rules) and a ViewBinder fills.
package app.brabevik;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class PromotionDialog extends DialogFragment {

    public static class Params {
        public boolean cancelOnTouchOutside = true;
        public boolean cancelable = true;
        public int gravity = android.view.Gravity.CENTER;
        public float dimAmount = 0.5F;
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int layoutRes;
    }

    public static class Builder {
        public final int themeRes;
        public final Params params = new Params();
        public ViewBinder viewBinder;
        public CancelListener cancelListener;

        public Builder(int themeRes) {
            this.themeRes = themeRes;
        }
    }

    /** Fills the dialog's view once it is created. */
    public abstract static class ViewBinder {
        public abstract void bindView(PromotionDialog dialog, View view);
    }

    /** Told when the user cancels the dialog (back or outside). */
    public abstract static class CancelListener {
        public abstract void onCancel();
    }

    private final Builder builder;

    public PromotionDialog(Builder builder) {
        this.builder = builder;
        setStyle(STYLE_NO_TITLE, builder.themeRes);
        setCancelable(builder.params.cancelable);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(builder.params.cancelOnTouchOutside);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(builder.params.layoutRes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (builder.viewBinder != null) {
            builder.viewBinder.bindView(this, view);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = builder.params.width;
            attributes.height = builder.params.height;
            attributes.gravity = builder.params.gravity;
            attributes.dimAmount = builder.params.dimAmount;
            window.setAttributes(attributes);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (builder.cancelListener != null) {
            builder.cancelListener.onCancel();
        }
    }
}
