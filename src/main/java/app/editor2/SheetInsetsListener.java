package app.editor2;

import android.view.View;

import bb.l_2;

import com.fenvaro.cutoutbackgroud.view.BottomSheetBehavior2;

import k0.a1_2;

/**
 * Keeps the behavior's insetBottom in step with window insets. It returns the same insets it
 * received.
 */
public final class SheetInsetsListener implements l_2.b_2 {

    public final BottomSheetBehavior2 behavior;

    public SheetInsetsListener(BottomSheetBehavior2 behavior) {
        this.behavior = behavior;
    }

    @Override
    public a1_2 a(View view, a1_2 insets, l_2.c_2 paddings) {
        behavior.insetBottom = insets.a.g().d;
        // Applied right after storing, so the behavior uses the new value immediately.
        behavior.applyInsetBottom();
        return insets;
    }
}
