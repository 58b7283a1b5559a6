/*
 * Keeps an EditorGestureFrameLayout's drawing matrix in step with gesture state. On every state
 * change or reset it copies in the state's matrix, recomputes the inverse and redraws the layout.
 */
package app.editor2;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;
import com.fenvaro.cutoutbackgroud.view.EditorGestureFrameLayout;

public final class GestureDrawCallback implements GestureController.OnStateChangeListener {

    public final EditorGestureFrameLayout layout;

    public GestureDrawCallback(EditorGestureFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onStateChanged(State transform) {
        transform.get(layout.matrix);
        // If the matrix is singular, invert returns false and leaves matrixInverse as it was.
        layout.matrix.invert(layout.matrixInverse);
        layout.invalidate();
    }

    @Override
    public void onStateReset(State oldState, State transform) {
        transform.get(layout.matrix);
        layout.matrix.invert(layout.matrixInverse);
        layout.invalidate();
    }
}
