package app.motion;

/** A layout that runs motion transitions and tells its helpers when one starts and ends. */
public final class MotionContainer {
    private MotionContainer() {
    }

    public interface TransitionListener {
        void onTransitionStart();

        void onTransitionEnd();
    }
}
