package app.motion;

import app.shared.Styleables;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds a progress value. The transition callbacks are empty.
 */
public final class ProgressHelper extends androidx.constraintlayout.widget.ConstraintHelper implements MotionContainer.TransitionListener {
    public float progress;
    public View[] views;
    public boolean allowTouch;
    public boolean fillAfter;
    /** The referenced views, cached between calls (ConstraintHelper keeps its own copy private). */
    private View[] cachedViews;

    public float getProgress() {
        return this.progress;
    }

    @Override
    protected void init(AttributeSet set) {
        super.init(set);
        if (set != null) {
            // Styleable index 1 sets allowTouch and index 0 sets fillAfter. Other indices are
            // ignored, and absent attributes keep the current values. The TypedArray must be
            // recycled after reading.
            TypedArray attr = this.getContext().obtainStyledAttributes(set, Styleables.progressHelperStyleable);
            int n = attr.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attrIndex = attr.getIndex(i);
                if (attrIndex == 1) {
                    this.allowTouch = attr.getBoolean(attrIndex, this.allowTouch);
                } else if (attrIndex == 0) {
                    this.fillAfter = attr.getBoolean(attrIndex, this.fillAfter);
                }
            }
            attr.recycle();
        }
    }

    public void setProgress(float progress) {
        // The value is stored first, so getProgress returns it even if the later steps throw.
        this.progress = progress;
        int length = this.mCount;
        if (length > 0) {
            // The parent must be a ConstraintLayout when mCount is positive; any other parent throws
            // ClassCastException.
            ConstraintLayout layout = (ConstraintLayout) this.getParent();
            View[] cached = this.cachedViews;
            // The array is reallocated only when it is null or its length differs from mCount.
            // Otherwise repeated calls reuse it.
            if (cached == null || cached.length != this.mCount) {
                this.cachedViews = new View[this.mCount];
            }

            // Resolve the referenced ids to the parent's child views
            for (int i = 0; i < this.mCount; ++i) {
                int id = this.mIds[i];
                View view = layout.getViewById(id);
                this.cachedViews[i] = view;
            }
            this.views = this.cachedViews;
            for (int i = 0; i < this.mCount; i++) {
                View view = this.views[i];
            }
        } else {
            ViewGroup parent = (ViewGroup) this.getParent();
            for (int i = 0, count = parent.getChildCount(); i < count; i++) {
                boolean isHelper = parent.getChildAt(i) instanceof ProgressHelper;
            }
        }
    }

    @Override
    public void onTransitionStart() {

    }

    @Override
    public void onTransitionEnd() {

    }

    protected ProgressHelper() {
        super(null);
    }
}
