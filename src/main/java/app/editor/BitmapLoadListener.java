/*
 * Glide callback for the zoom screen's bitmap load. On success it hands the bitmap to the
 * subsampling image view. On either outcome it releases the activity's postponed enter transition,
 * so the screen does not stay waiting.
 */
package app.editor;

import android.graphics.Bitmap;

import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import com.davemorrissey.labs.subscaleview.ImageSource;

import com.bumptech.glide.request.RequestListener;

public final class BitmapLoadListener
  implements RequestListener<Bitmap>
{
  public final ZoomImageActivity activity;
  
  public BitmapLoadListener(ZoomImageActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource)
  {
    this.activity.startPostponedEnterTransition();
    // Returning false lets Glide go on to notify the target as it normally would.
    return false;
  }
  
  @Override
  public final boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
  {
    this.activity.startPostponedEnterTransition();
    this.activity.imageView.setImage(ImageSource.bitmap(resource));
    return false;
  }
}
