/*
 * An accessibility command that moves a BottomSheetBehavior2 to one fixed state when it is
 * invoked, so each sheet state offered as an action needs its own instance.
 */
package app.editor2;

import android.view.View;

import com.fenvaro.cutoutbackgroud.view.BottomSheetBehavior2;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public final class SheetClickListener implements AccessibilityViewCommand {

    public final BottomSheetBehavior2 behavior;
    /**
     * Set once in the constructor and never changed.
     */
    public final int state;

    public SheetClickListener(BottomSheetBehavior2 behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public boolean perform(View view, CommandArguments arguments) {
        // The stored state is passed on. The method always returns true.
        behavior.setState(state);
        return true;
    }
}
