/*
 * Observes LiveData for two owners chosen by kind. Kind 0 mirrors WorkManager progress of a
 * background download onto the shop detail activity, its apply button and the background item. Any
 * other kind copies a list into a selection fragment's item list. It parallels the stencil branch
 * of DispatchingObserver, but reads a different progress key and marks the background through
 * cutoutBackgroundType.
 */
package app.editor;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;

import belbenor.cutout.photoeditor.R;

import com.fenvaro.cutoutbackgroud.activity.ShopDetailActivity;

import java.util.ArrayList;
import java.util.List;

import model.BackgroundItem;

import gallery.select.SelectListFragment;

import androidx.work.WorkInfo;

public final class WorkProgressObserver
  implements Observer
{
  public final int kind;
  public final Object owner;
  
  public WorkProgressObserver(int kind, Object owner)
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
        WorkInfo workInfo = (WorkInfo)value;
        if (workInfo != null)
        {
          Data progress = workInfo.getProgress();
          BackgroundItem background = activity.mBackground;
          if (background != null)
          {
            // Seeding from the stored progress keeps the value for states not handled below, such
            // as ENQUEUED or CANCELLED, when it is written back at the end.
            activity.mProgress = background.progress;
            WorkInfo.State state = workInfo.getState();
            if (state == WorkInfo.State.SUCCEEDED)
            {
              activity.mDownloading = false;
              activity.mProgress = 100;
              // Type 2 marks the background as downloaded, so ShopDetailObserver shows apply and
              // use instead of the download text.
              background.cutoutBackgroundType = 2;
              background.downloadState = 2;
              activity.mShopDetailApply.setProgress(activity.mProgress);
              activity.mShopDetailApply.setText(activity.getResources().getString(R.string.background_apply));
              activity.mShopDetailApply.setVisibility(View.GONE);
              activity.ivDetailUse.setVisibility(View.VISIBLE);
              if ((!activity.isFinishing()) && (!activity.isDestroyed())) {
                activity.onDownloadSucceeded();
              }
            }
            else if (state == WorkInfo.State.RUNNING)
            {
              activity.mDownloading = true;
              // Progress comes from this key, 0 if the worker has not set it; 75 shows as 75% on
              // the button.
              activity.mProgress = progress.getInt("key-download-progress", 0);
              activity.mBackground.downloadState = 1;
              activity.mShopDetailApply.setVisibility(View.VISIBLE);
              activity.mDownloadText.setVisibility(View.GONE);
              activity.mShopDetailApply.setProgress(activity.mProgress);
              activity.mShopDetailApply.setText(activity.mProgress + "%");
            }
            else if (state == WorkInfo.State.FAILED)
            {
              activity.mShopDetailApply.setVisibility(View.GONE);
              activity.mShopDetailApply.setProgress(0);
              activity.mDownloadText.setVisibility(View.VISIBLE);
              activity.mDownloading = false;
              // Type 1 puts the item back to not downloaded, which ShopDetailObserver shows with
              // the download text.
              activity.mBackground.cutoutBackgroundType = 1;
              activity.mBackground.progress = 0;
              activity.mBackground.downloadState = 0;
              activity.mProgress = 0;
              Toast.makeText(activity, "Download failed ", Toast.LENGTH_SHORT).show();
            }
            activity.mBackground.progress = activity.mProgress;
          }
        }
        return;
      }
    default:
      {
        SelectListFragment selectFragment = (SelectListFragment)this.owner;
        List list = (List)value;
        // Only the fragment's backing list is replaced; a null list makes addAll throw
        // NullPointerException.
        selectFragment.mItems.clear();
        ArrayList items = selectFragment.mItems;
        items.addAll(list);
        return;
      }
    }
  }
}
