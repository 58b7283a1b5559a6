/*
 * Dismisses the owning background panel once its bottom sheet reaches STATE_HIDDEN, and ignores
 * sliding.
 */
package app.background;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** Closes the background panel when its sheet is swiped away. */
public final class BackgroundSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final NewBackgroundFragment fragment;

    public BackgroundSheetCallback(NewBackgroundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // The isAdded check skips dismissal once the fragment is detached.
        // dismissAllowingStateLoss lets the dismissal run even after the fragment's state has been
        // saved.
        if (newState == BottomSheetBehavior.STATE_HIDDEN && fragment.isAdded()) {
            fragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
