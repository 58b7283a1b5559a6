package app.editor2;

import com.fenvaro.cutoutbackgroud.view.EditorGestureFrameLayout;

/**
 * Both callbacks copy the transform into the layout matrix and then redraw.
 */
public final class GestureDrawCallback implements z2.a_2.c_2 {

    public final EditorGestureFrameLayout layout;

    public GestureDrawCallback(EditorGestureFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void a(z2.d_2 transform) {
        transform.c(layout.matrix);
        // The inverse is refreshed with every matrix change. If the matrix cannot be inverted, the
        // old inverse stays.
        layout.matrix.invert(layout.matrixInverse);
        layout.invalidate();
    }

    @Override
    public void b(z2.d_2 transform) {
        transform.c(layout.matrix);
        layout.matrix.invert(layout.matrixInverse);
        layout.invalidate();
    }
}
