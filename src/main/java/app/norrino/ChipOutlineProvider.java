package app.norrino;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

/**
 * Outline provider that takes its shape from the chip's drawable, so shadows and clipping follow
 * the drawable rather than the view bounds.
 */
public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    // Uses the chip drawable's outline, or a fully transparent one when the chip has no drawable.
    @Override
    @TargetApi(21)
    public final void getOutline(View view, Outline outline) {
        android.graphics.drawable.Drawable chipDrawable = this.chip.getChipDrawable();
        if (chipDrawable != null) {
            chipDrawable.getOutline(outline);
        } else {
            // Alpha 0 keeps the view from casting a visible shadow when there is nothing to
            // outline.
            outline.setAlpha(0.0f);
        }
    }
}
