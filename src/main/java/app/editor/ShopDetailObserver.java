/*
 * Reacts to a background item arriving for the shop detail activity. It stores the item, loads its
 * preview when mNeedLoadPreview asks for it, and sets the apply, download and use controls from
 * its cutoutBackgroundType. A null value changes nothing.
 */
package app.editor;

import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import belbenor.cutout.photoeditor.R;

import com.fenvaro.cutoutbackgroud.activity.ShopDetailActivity;

import model.BackgroundItem;

public final class ShopDetailObserver
  implements Observer
{
  public final ShopDetailActivity activity;
  
  public ShopDetailObserver(ShopDetailActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onChanged(Object value)
  {
    ShopDetailActivity activity = this.activity;
    BackgroundItem background = (BackgroundItem)value;
    if (background != null)
    {
      activity.mBackground = background;
      if (activity.mNeedLoadPreview)
      {
        activity.mNeedLoadPreview = false;
        // The thumbnail path is preferred; when it is null or empty the local path is appended to
        // the base URL instead.
        if (!TextUtils.isEmpty(background.thumbPath)) {
          activity.loadPreview(activity.mBaseUrl + background.thumbPath);
        } else {
          activity.loadPreview(activity.mBaseUrl + background.localPath);
        }
      }
      // cutoutBackgroundType 1 shows the download text and hides apply and use; any other value
      // shows them.
      if (background.cutoutBackgroundType == 1)
      {
        // Both branches reset the apply button's text to the apply string, replacing any
        // percentage left there by a running download.
        activity.mShopDetailApply.setText(activity.getResources().getString(R.string.background_apply));
        activity.mShopDetailApply.setVisibility(View.GONE);
        activity.mDownloadText.setVisibility(View.VISIBLE);
        activity.ivDetailUse.setVisibility(View.GONE);
      }
      else
      {
        activity.mShopDetailApply.setText(activity.getResources().getString(R.string.background_apply));
        activity.mShopDetailApply.setVisibility(View.VISIBLE);
        activity.mDownloadText.setVisibility(View.GONE);
        activity.ivDetailUse.setVisibility(View.VISIBLE);
      }
    }
  }
}
