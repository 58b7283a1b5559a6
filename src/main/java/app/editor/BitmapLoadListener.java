package app.editor;

import android.graphics.Bitmap;

import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;

import engine.LoadException;

import imagesource.BitmapSource;

import load.LoadListener;

public final class BitmapLoadListener
  implements LoadListener<Bitmap>
{
  public final ZoomImageActivity activity;
  
  public BitmapLoadListener(ZoomImageActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onLoadFailed(LoadException exception)
  {
    // The postponed enter transition must start on failure too, or the screen never appears.
    this.activity.startPostponedEnterTransition();
  }
  
  @Override
  public final void onResourceReady(Object resource, boolean isFirstResource)
  {
    Bitmap bitmap = (Bitmap)resource;
    // Started before the image is set, same as on failure.
    this.activity.startPostponedEnterTransition();
    this.activity.imageView.setImage(new BitmapSource(bitmap));
  }
}
