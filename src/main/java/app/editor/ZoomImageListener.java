/*
 * Extends the scale view's default state-change listener, overriding nothing, and keeps only a
 * reference to the zoom image activity.
 */
package app.editor;

import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public final class ZoomImageListener
  extends SubsamplingScaleImageView.DefaultOnStateChangedListener
{
  public final ZoomImageActivity activity;
  
  public ZoomImageListener(ZoomImageActivity activity)
  {
    this.activity = activity;
  }
}
