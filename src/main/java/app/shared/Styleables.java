package app.shared;

/** Attribute sets read by the app's views. */
public final class Styleables {
    private Styleables() {
    }

    /** MotionHelper's attributes: index 0 onHide, 1 onShow. */
    public static final int[] progressHelperStyleable = androidx.constraintlayout.widget.R.styleable.MotionHelper;
}
