/*
 * Observes LiveData for two owners picked by kind. Kind 0 stores a stencil on the shop detail
 * activity, loads its preview when requested and sets the apply, download and use controls from
 * its status. Any other kind replaces an album selection fragment's adapter items with the new
 * list and refreshes it.
 */
package app.editor;

import android.view.View;

import androidx.lifecycle.Observer;

import belbenor.cutout.photoeditor.R;

import com.fenvaro.cutoutbackgroud.activity.ShopDetailActivity;

import album.AlbumListAdapter;

import java.util.List;

import model.CutoutStencil;

import gallery.select.SelectWithTimeFragment;

public final class ResourceObserver
  implements Observer
{
  public final int kind;
  public final Object owner;
  
  public ResourceObserver(int kind, Object owner)
  {
    this.kind = kind;
    this.owner = owner;
  }
  
  @Override
  public final void onChanged(Object value)
  {
    switch (this.kind)
    {
    case 0:
      {
        ShopDetailActivity activity = (ShopDetailActivity)this.owner;
        CutoutStencil stencil = (CutoutStencil)value;
        if (stencil != null)
        {
          activity.mStencil = stencil;
          // mNeedLoadPreview is cleared before loading, so later updates of the stencil do not
          // reload the preview.
          if (activity.mNeedLoadPreview)
          {
            activity.mNeedLoadPreview = false;
            String baseUrl = activity.mBaseUrl;
            CutoutStencil current = activity.mStencil;
            activity.loadPreview(baseUrl + current.thumbPath);
          }
          // mDownloading is reset on every non-null stencil update, before the status picks the
          // controls.
          activity.mDownloading = false;
          // status 1 shows the download text and hides apply and use; any other value does
          // the reverse.
          if (stencil.status == 1)
          {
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
        return;
      }
    default:
      {
        SelectWithTimeFragment selectFragment = (SelectWithTimeFragment)this.owner;
        List list = (List)value;
        AlbumListAdapter albumAdapter = selectFragment.albumAdapter;
        // The adapter's items are replaced wholesale; a null list makes addAll throw
        // NullPointerException.
        albumAdapter.items.clear();
        albumAdapter.items.addAll(list);
        albumAdapter.refresh();
        if (selectFragment.firstLoad)
        {
          selectFragment.firstLoad = false;
          // Posting defers showing the first album until the view handles its queued messages,
          // after this refresh; clearing firstLoad makes it run once.
          selectFragment.requireView().post(selectFragment::showFirstAlbum);
        }
        return;
      }
    }
  }
}
