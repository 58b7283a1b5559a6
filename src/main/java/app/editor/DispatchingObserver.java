/*
 * Observes LiveData for two owners, chosen by the kind given at construction. Kind 0 turns
 * WorkManager progress of a stencil download into state on the shop detail activity and its apply
 * button. Any other kind sets a sticker download fragment's texts from a sticker group. The owner
 * is cast to the type its kind expects.
 */
package app.editor;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;

import belbenor.cutout.photoeditor.R;

import com.fenvaro.cutoutbackgroud.activity.ShopDetailActivity;

import app.background.StickerDownloadFragment;

import model.CutoutStencil;
import model.DownloadItem;
import model.StickerGroupItem;

import androidx.work.WorkInfo;

public final class DispatchingObserver
  implements Observer
{
  public final int kind;
  public final Object owner;
  
  public DispatchingObserver(int kind, Object owner)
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
          CutoutStencil stencil = activity.mStencil;
          if (stencil != null)
          {
            // Seeds mProgress from the stored stencil progress, so states other than RUNNING,
            // SUCCEEDED and FAILED (such as ENQUEUED) keep the old value when it is written back
            // after the branch.
            activity.mProgress = stencil.progress;
            WorkInfo.State state = workInfo.getState();
            if (state != WorkInfo.State.RUNNING)
            {
              if (state != WorkInfo.State.SUCCEEDED)
              {
                if (state == WorkInfo.State.FAILED)
                {
                  activity.mShopDetailApply.setVisibility(View.GONE);
                  activity.mShopDetailApply.setProgress(0);
                  activity.mDownloadText.setVisibility(View.VISIBLE);
                  activity.mDownloading = false;
                  // Status 1 marks the stencil as not downloaded again, which ResourceObserver
                  // shows with the download text.
                  activity.mStencil.status = 1;
                  activity.mStencil.progress = 0;
                  activity.mStencil.downloadState = 0;
                  activity.mProgress = 0;
                  Toast.makeText(activity, "Download failed ", Toast.LENGTH_SHORT).show();
                }
              }
              else
              {
                activity.mDownloading = false;
                activity.mProgress = 100;
                // Status 2 and downloadState 2 mark the stencil as downloaded; mProgress of 100 is
                // stored on it below.
                activity.mStencil.status = 2;
                activity.mStencil.downloadState = 2;
                activity.mShopDetailApply.setVisibility(View.GONE);
                activity.mShopDetailApply.setProgress(0);
                activity.mShopDetailApply.setText(activity.getResources().getString(R.string.background_apply));
                // Only a live activity gets the success callback; a finishing or destroyed one
                // just keeps the updated fields.
                if ((!activity.isFinishing()) && (!activity.isDestroyed())) {
                  activity.onDownloadSucceeded();
                }
              }
            }
            else
            {
              activity.mDownloading = true;
              // Reads the worker's progress under this key, 0 if absent; for example 42 makes the
              // button read 42%.
              activity.mProgress = progress.getInt("key-download-multiple-progress", 0);
              activity.mStencil.downloadState = 1;
              activity.mShopDetailApply.setVisibility(View.VISIBLE);
              activity.mDownloadText.setVisibility(View.GONE);
              activity.mShopDetailApply.setProgress(activity.mProgress);
              activity.mShopDetailApply.setText(activity.mProgress + "%");
            }
            // Stores the progress on the stencil so the next update seeds from it.
            activity.mStencil.progress = activity.mProgress;
          }
        }
        return;
      }
    default:
      {
        StickerDownloadFragment downloadFragment = (StickerDownloadFragment)this.owner;
        // The value must be a StickerGroupItem or the cast throws; only its downloaded flag is
        // read.
        DownloadItem item = (StickerGroupItem)value;
        // A null or not-downloaded item shows the download text again, except while downloadState is 2,
        // which is left as is.
        if ((item != null) && (item.downloaded))
        {
          // downloadState 4 marks a finished download, and the use text replaces the download
          // text.
          downloadFragment.downloadState = 4;
          downloadFragment.mDownloadText.setVisibility(View.GONE);
          downloadFragment.mUseText.setVisibility(View.VISIBLE);
        }
        else if (downloadFragment.downloadState != 2)
        {
          downloadFragment.downloadState = 0;
          downloadFragment.mDownloadText.setVisibility(View.VISIBLE);
          downloadFragment.mDownLoadProgressView.setVisibility(View.GONE);
        }
        return;
      }
    }
  }
}
