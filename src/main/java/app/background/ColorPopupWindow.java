/*
 * Shows a bottom popup for choosing a colour, with a hue wheel and a picker square, and reports
 * the result through ColorPopupCallback. The wheel's listener passes each hue to the square. The
 * square's listener stores the picked ColorInfo in selectedColor and reports it at once through
 * onColorSelected. OK hands selectedColor to onOk, and Cancel hands the int colour given at
 * construction to onCancel; both then dismiss. callback is a plain field, set after construction;
 * while it is null, picks only update selectedColor and the buttons only dismiss.
 */
package app.background;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import belbenor.cutout.photoeditor.R;
import bean.ColorInfo;
import util.AppUtils;

import com.fenvaro.cutoutbackgroud.view.BackgroundColorPickerView;
import com.fenvaro.cutoutbackgroud.view.ColorWheelView;

public final class ColorPopupWindow extends PopupWindow implements View.OnClickListener {
    public View contentView;
    public BackgroundColorPickerView colorPickerView;
    public ColorWheelView colorWheelView;

    public AppCompatImageView cancelButton;
    public AppCompatImageView okButton;

    /**
     * When no colour was given at construction, this stays null until the square reports a pick,
     * and OK then passes null to onOk.
     */
    public ColorInfo selectedColor;
    public int originalColor;
    public int screenWidth;
    public ColorPopupCallback callback;

    public ColorPopupWindow(FragmentActivity activity, int originalColor, ColorInfo selectedColor) {
        super(activity);
        this.selectedColor = selectedColor;
        this.originalColor = originalColor;
        // Display.getWidth gives the width in pixels, and the popup spans all of it.
        this.screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = inflater.inflate(R.layout.popup_color, null);
        this.setContentView(this.contentView);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        this.setWidth(this.screenWidth);
        // 265 dp converted to pixels, e.g. 795 px at density 3.0.
        this.setHeight(AppUtils.dpToPx(activity, 265.0F));
        // An empty ColorDrawable gives the popup a transparent background.
        this.setBackgroundDrawable(new ColorDrawable());
        this.setAnimationStyle(R.style.ColorPopupAnimStyle);
        this.cancelButton = this.contentView.findViewById(R.id.iv_color_cancel);
        this.okButton = this.contentView.findViewById(R.id.iv_color_ok);
        this.colorPickerView = this.contentView.findViewById(R.id.color_picker);
        this.colorWheelView = this.contentView.findViewById(R.id.color_wheel);
        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.colorPickerView.setOnColorChangedListener(new ColorPickerListener(this));
        // With a given colour, the wheel and square start on it; otherwise they keep their layout
        // defaults.
        if (this.selectedColor != null) {
            this.colorWheelView.setHue(this.selectedColor.hue);
            this.colorPickerView.setInit(this.selectedColor);
        }

        this.colorWheelView.setOnColorChangedListener(new ColorWheelListener(this));
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_color_cancel) {
            // hands back the colour the popup was opened with
            if (this.callback != null) {
                this.callback.onCancel(this.originalColor);
            }

            this.dismiss();
        } else if (id == R.id.iv_color_ok) {
            if (this.callback != null) {
                this.callback.onOk(this.selectedColor);
            }

            this.dismiss();
        }

    }

    /**
     * onColorSelected gets only the int colour for live previews, while onOk gets the full
     * ColorInfo.
     */
    public interface ColorPopupCallback {
        void onOk(ColorInfo color);

        void onColorSelected(int color);

        void onCancel(int color);
    }
}
