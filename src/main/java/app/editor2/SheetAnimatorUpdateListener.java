/*
 * Passes each frame of a float animation to the sheet's shape drawable as its interpolation, so
 * the drawable's shape changes along with the animation.
 */
package app.editor2;

import android.animation.ValueAnimator;

import com.fenvaro.cutoutbackgroud.view.BottomSheetBehavior2;

import com.google.android.material.shape.MaterialShapeDrawable;

public final class SheetAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final BottomSheetBehavior2 behavior;

    public SheetAnimatorUpdateListener(BottomSheetBehavior2 behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs a float animator; an int or object animator throws ClassCastException
        // here.
        float value = (float) animation.getAnimatedValue();
        MaterialShapeDrawable shapeDrawable = behavior.shapeDrawable;
        // With no shape drawable, the frame is ignored.
        if (shapeDrawable != null) {
            shapeDrawable.setInterpolation(value);
        }
    }
}
