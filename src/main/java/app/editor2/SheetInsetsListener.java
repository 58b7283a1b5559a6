/*
 * A window-insets listener that copies the bottom mandatory system-gesture inset into the sheet
 * behavior and then has the behavior apply it.
 */
package app.editor2;

import android.view.View;

import com.google.android.material.internal.ViewUtils;

import com.fenvaro.cutoutbackgroud.view.BottomSheetBehavior2;

import androidx.core.view.WindowInsetsCompat;

public final class SheetInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {

    public final BottomSheetBehavior2 behavior;

    public SheetInsetsListener(BottomSheetBehavior2 behavior) {
        this.behavior = behavior;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding paddings) {
        // Mandatory gesture insets cover the screen area where system gestures take priority over
        // app touches.
        behavior.insetBottom = insets.getMandatorySystemGestureInsets().bottom;
        behavior.applyInsetBottom();
        // The insets are returned unchanged rather than consumed, so other listeners still receive
        // them.
        return insets;
    }
}
