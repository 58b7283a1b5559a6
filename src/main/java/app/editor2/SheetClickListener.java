package app.editor2;

import android.view.View;

import com.fenvaro.cutoutbackgroud.view.BottomSheetBehavior2;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/**
 * Moves the sheet to a fixed state when the action runs.
 */
public final class SheetClickListener implements AccessibilityViewCommand {

    public final BottomSheetBehavior2 behavior;
    public final int position;

    public SheetClickListener(BottomSheetBehavior2 behavior, int position) {
        this.behavior = behavior;
        this.position = position;
    }

    @Override
    public boolean perform(View view, CommandArguments arguments) {
        // The stored position is passed as the state value. The method always returns true.
        behavior.setState(position);
        return true;
    }
}
