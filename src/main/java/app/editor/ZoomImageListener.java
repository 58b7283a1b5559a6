package app.editor;

import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;
import com.fenvaro.cutoutbackgroud.scaleview.SubsamplingScaleImageView;

/**
 * Holds the activity for the scale view callback; declares no methods here.
 */
public final class ZoomImageListener
  implements SubsamplingScaleImageView.l_2
{
  public final ZoomImageActivity activity;
  
  public ZoomImageListener(ZoomImageActivity activity)
  {
    this.activity = activity;
  }
}
