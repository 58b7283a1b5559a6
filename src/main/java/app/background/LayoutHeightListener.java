package app.background;

import android.view.View;
import android.widget.LinearLayout;

import app.callback.LayoutCallback;

import util.AppUtils;

/**
 * When content is ready, shows the ad card and shrinks saveLayout to fit the space left after the
 * top layout and 340 dp.
 */
public final class LayoutHeightListener implements LayoutCallback {
    public final SaveResultFragment fragment;

    @Override
    public final void onContentReady(Object obj) {
      SaveResultFragment stickerFragment = this.fragment;
      // Skipped when stickerFragment.Y() returns null.
      if (stickerFragment.getActivity() != null) {
          stickerFragment.adCardLayout.setVisibility(View.VISIBLE);
          int height = stickerFragment.fragmentLayout.getHeight() -
                       AppUtils.dpToPx(stickerFragment.getActivity(), 340.0f) -
                       stickerFragment.topLayout.getHeight();
          // saveLayout only shrinks. For example, a 1800 px layout minus 340 dp (1020 px at
          // density 3) and a 200 px top layout leaves 580 px.
          if (height < stickerFragment.saveLayout.getHeight()) {
              View view_saveLayout = stickerFragment.saveLayout;
              LinearLayout.LayoutParams view_saveLayout_nativeParams =
                  (LinearLayout.LayoutParams) view_saveLayout.getLayoutParams();
              view_saveLayout_nativeParams.height = height;
              view_saveLayout.setLayoutParams(view_saveLayout_nativeParams);
          }
      }
    }

    public LayoutHeightListener(SaveResultFragment stickerFragment) {
        this.fragment = stickerFragment;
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
