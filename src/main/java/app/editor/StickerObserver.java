/*
 * Observes LiveData for three owners chosen by kind. Kind 0 applies a sticker group the shop
 * sticker activity is waiting to select. Kind 1 feeds sticker groups to a fragment's pager and
 * group list. Any other kind feeds media items to a media selection fragment. The owner must match
 * the type its kind expects.
 */
package app.editor;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;

import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.fenvaro.cutoutbackgroud.activity.ShopStickerActivity;

import app.cutout.adapter.GroupAdapter;
import app.cutout.adapter.StickerPagerAdapter;

import app.background.StickerFragment;

import app.gallery.model.MediaItem;

import java.util.List;

import media.MediaSelectFragment;

import model.StickerGroupItem;

public final class StickerObserver
  implements Observer
{
  public final int kind;
  public final Object owner;
  
  public StickerObserver(int kind, Object owner)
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
        ShopStickerActivity activity = (ShopStickerActivity)this.owner;
        StickerGroupItem group = (StickerGroupItem)value;
        // mPendingSelect is cleared before selecting, so only the first non-null group after it is
        // set gets selected.
        if ((group != null) && (activity.mPendingSelect))
        {
          activity.mPendingSelect = false;
          activity.onStickerSelected(group);
        }
        return;
      }
    case 1:
      {
        StickerFragment stickerFragment = (StickerFragment)this.owner;
        List list = (List)value;
        // A null or empty list only shows the empty-state text; the adapters keep their previous
        // groups.
        if ((list != null) && (list.size() > 0))
        {
          stickerFragment.tvStickerNull.setVisibility(View.GONE);
          stickerFragment.stickerGroups = list;
          StickerPagerAdapter pagerAdapter = stickerFragment.stickerAdapter;
          pagerAdapter.groups = stickerFragment.stickerGroups;
          // Tell the pager and its observers that the data set changed
          synchronized (pagerAdapter)
          {
            DataSetObserver observer = null;
            if (observer != null) {
              observer.onChanged();
            }
          }
          pagerAdapter.notifyDataSetChanged();
          Context context = stickerFragment.requireContext();
          GroupAdapter groupAdapter = stickerFragment.groupAdapter;
          // The group adapter is built on the first non-empty list, with a Glide request manager
          // tied to the fragment. After that it only gets its groups swapped and refreshed.
          if (groupAdapter == null)
          {
            RequestManager requestManager = Glide.with(stickerFragment);
            GroupAdapter newAdapter = stickerFragment.groupAdapter = new GroupAdapter(context, requestManager, stickerFragment.stickerGroups);
            stickerFragment.stickerRecycler.setAdapter(newAdapter);
            // The fragment receives group selections from this adapter.
            stickerFragment.groupAdapter.selectListener = stickerFragment;
          }
          else
          {
            groupAdapter.groups = stickerFragment.stickerGroups;
            groupAdapter.refresh();
          }
          if (stickerFragment.firstLoad)
          {
            stickerFragment.firstLoad = false;
            // selectedPosition must be below the list size, or get throws; the selection runs once.
            stickerFragment.selectGroup(((StickerGroupItem)list.get(stickerFragment.selectedPosition)).fileName);
          }
        }
        else
        {
          stickerFragment.tvStickerNull.setVisibility(View.VISIBLE);
        }
        return;
      }
    default:
      {
        MediaSelectFragment mediaFragment = (MediaSelectFragment)this.owner;
        List list = (List)value;
        // A null list throws NullPointerException here; an empty one turns on the empty state and
        // is still submitted.
        mediaFragment.setEmptyState(list.isEmpty());
        mediaFragment.getMediaAdapter().submitItems(list);
        // With no album set, the toolbar shows the first item's album name; an empty list leaves
        // the title unchanged.
        if ((mediaFragment.mAlbum == null) && (!list.isEmpty()))
        {
          MediaItem item = (MediaItem)list.get(0);
          mediaFragment.mToolbar.setTitle(item.albumName);
        }
        return;
      }
    }
  }
}
