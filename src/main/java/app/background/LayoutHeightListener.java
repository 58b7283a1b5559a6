/*
 * Once the callback reports content ready, this reveals the fragment's ad card and, if needed,
 * shrinks the save layout to fit the room left over; every other callback is empty and dismissal
 * is always allowed.
 */
package app.background;

import android.view.View;
import android.widget.LinearLayout;

import app.callback.LayoutCallback;

import util.AppUtils;

public final class LayoutHeightListener implements LayoutCallback {
    public final SaveResultFragment fragment;

    @Override
    public final void onContentReady(Object obj) {
      // Skipped when the fragment has no activity.
      if (fragment.getActivity() != null) {
          fragment.adCardLayout.setVisibility(View.VISIBLE);
          // Room left is the fragment height minus 340dp minus the top bar: at 3x density, 2000 -
          // 1020 - 300 = 680px.
          int height = fragment.fragmentLayout.getHeight() -
                       AppUtils.dpToPx(fragment.getActivity(), 340.0f) -
                       fragment.topLayout.getHeight();
          if (height < fragment.saveLayout.getHeight()) {
              View saveLayout = fragment.saveLayout;
              // The cast needs a LinearLayout parent; any other parent throws ClassCastException.
              LinearLayout.LayoutParams layoutParams =
                  (LinearLayout.LayoutParams) saveLayout.getLayoutParams();
              layoutParams.height = height;
              saveLayout.setLayoutParams(layoutParams);
          }
      }
    }

    public LayoutHeightListener(SaveResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPrepare() {
    }

    @Override
    public final boolean canDismiss() {
        return true;
    }

    @Override
    public final void onRelease() {
    }

    @Override
    public final void onError(String str) {
    }
}
