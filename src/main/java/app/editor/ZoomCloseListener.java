/*
 * Closes the zoom image activity on click with finishAfterTransition, so a shared-element return
 * transition can play before it finishes.
 */
package app.editor;

import android.view.View;

import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;

public final class ZoomCloseListener
  implements View.OnClickListener
{
  public final ZoomImageActivity activity;
  
  public ZoomCloseListener(ZoomImageActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    this.activity.finishAfterTransition();
  }
}
