package app.background;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import belbenor.cutout.photoeditor.R;

import java.util.List;

/**
 * Updates the introduction count and fills the sticker adapter when the sticker list changes.
 */
public final class StickerListObserver implements Observer {
  public final AppCompatTextView introductionView;

  public final StickerDownloadFragment fragment;

  public final RecyclerView recyclerView;

  public StickerListObserver(AppCompatTextView appCompatTextView,
                      StickerDownloadFragment stickerDetailFragment,
                      RecyclerView recyclerView) {
      this.introductionView = appCompatTextView;
      this.fragment = stickerDetailFragment;
      this.recyclerView = recyclerView;
  }

  @Override
  public final void onChanged(Object obj) {
      TextView textView = this.introductionView;
      StickerDownloadFragment stickerDetailFragment = this.fragment;
      View view = this.recyclerView;
      List list = (List) obj;
      // A null or empty list leaves the introduction text and the adapter unchanged.
      if (list != null && list.size() > 0) {
          textView.setText(stickerDetailFragment.getString(R.string.background_sticker_detail_introduction, list.size()));
          if (stickerDetailFragment.adapter != null) {
              // Posted so the recycler has been laid out and has a real width when TaskRunnable
              // kind 0 splits it into three columns.
              view.post(new TaskRunnable(view, stickerDetailFragment, list, 0));
          }
      }
  }
}
