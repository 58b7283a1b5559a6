/*
 * Reacts to a new sticker list by showing the item count in the introduction text and, when the
 * fragment already has an adapter, posting a kind-0 TaskRunnable that loads the list into it.
 */
package app.background;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import belbenor.cutout.photoeditor.R;

import java.util.List;

public final class StickerListObserver implements Observer {
  public final AppCompatTextView introductionView;

  public final StickerDownloadFragment fragment;

  public final RecyclerView recyclerView;

  public StickerListObserver(AppCompatTextView introductionView,
                      StickerDownloadFragment fragment,
                      RecyclerView recyclerView) {
      this.introductionView = introductionView;
      this.fragment = fragment;
      this.recyclerView = recyclerView;
  }

  @Override
  public final void onChanged(Object obj) {
      List list = (List) obj;
      // A null or empty list leaves both views as they are.
      if (list != null && list.size() > 0) {
          introductionView.setText(fragment.getString(R.string.background_sticker_detail_introduction, list.size()));
          if (fragment.adapter != null) {
              // Posting defers the fill to the UI thread's queue, after work already queued there.
              recyclerView.post(new TaskRunnable(recyclerView, fragment, list, 0));
          }
      }
  }
}
