// Stand-in for the maker's promotion/xmlparser library: shows a loaded icon or banner in its image
// view. One class for what the first commit names loader.ImageViewCallback,
// callback.IconCallback and imageview.CoverImageCallback.
package loader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import promo.ImageLoader;

public class ImageViewCallback implements ImageLoader.Callback {
    private final ImageView imageView;
    /** 0: a banner or cover, else an icon (1: exit dialog, 2: gift row). */
    private final int kind;

    public ImageViewCallback(ImageView imageView, int kind) {
        this.imageView = imageView;
        this.kind = kind;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        imageView.setScaleType(kind == 0 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
    }
}
