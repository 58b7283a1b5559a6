/*
 * Reacts to window layout passes by comparing the visible window height with the last height
 * stored in the editor, and treats a large shrink as the soft keyboard opening. It keeps the
 * editor's lastVisibleHeight and keyboardHeight current and lifts bottomPanel by that height. It
 * also shows or hides inputLayout to match, ending text input when the keyboard closes during
 * sticker text editing.
 */
package app.editor;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 监听键盘显示/隐藏并调整 cutout panel 的 marginBottom
 */
public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EditorActivity editor;
    public KeyboardVisibilityListener(EditorActivity editor) {this.editor = editor;}
    @Override
    public final void onGlobalLayout() {

        // Edit mode 2 ignores layout changes entirely, leaving the stored height and the margin as
        // they were.
        if (editor.editMode == 2) {
            return;
        }
        Rect frame = new Rect();
        //frame will be populated with the coordinates of your view that area still visible.
        editor.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int visibleHeight = frame.height();
        // The first measurement only sets the baseline.
        if (editor.lastVisibleHeight == 0) {
            editor.lastVisibleHeight = visibleHeight;
            return;
        }
        if (editor.lastVisibleHeight == visibleHeight) {
            return;
        }
        // Positive when the visible area shrank. Example: 1800 to 1100 gives 700. With a decor
        // height of 1920 the threshold is 1280, so a frame bottom of 1100 counts as open and the
        // margin becomes 700.
        int heightChange = editor.lastVisibleHeight - visibleHeight;
        editor.lastVisibleHeight = visibleHeight;
        int decorHeight = editor.getWindow().getDecorView().getHeight();
        Rect newFrame = new Rect();
        //newFrame will be populated with the coordinates of your view that area still visible.
        editor.getWindow().getDecorView().getWindowVisibleDisplayFrame(newFrame);
        boolean isOpen = decorHeight * 2 / 3 > newFrame.bottom;
        if (heightChange > 0 && !isOpen) {
            heightChange = 0;
        }
        // Four listed device models use a fixed 50 px margin whenever the keyboard is open, in
        // place of the measured change.
        boolean specialModel = "HUAWEI MT7-TL00".equals(Build.MODEL) ||
                "2014501".equals(Build.MODEL) ||
                "Redmi 3S".equals(Build.MODEL) ||
                "G621-TL00".equals(Build.MODEL);
        if (specialModel && isOpen) {
            heightChange = 50;
        }
        editor.keyboardHeight = heightChange;
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) editor.bottomPanel.getLayoutParams();
        // A negative change, when the visible area grows back, ends as a zero margin.
        if (editor.keyboardHeight <= 0) {
            params.bottomMargin = 0;
        } else {
            params.bottomMargin = editor.keyboardHeight;
        }
        editor.bottomPanel.setLayoutParams(params);
        if (!isOpen &&
                editor.currentSticker != null && editor.textEditing) {
            editor.inputLayout.setAlpha(0);
            editor.inputLayout.setVisibility(View.GONE);
            editor.finishTextInput();
        } else {
            if (editor.inputLayout.getVisibility() == View.GONE && editor.keyboardHeight > 0) {
                editor.inputLayout.setAlpha(1.0f);
                editor.inputLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
