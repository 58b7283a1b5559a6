package app.background;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import java.util.HashMap;

import model.StickerGroupItem;

import util.StringMap;

/**
 * Shows a sticker group's name. It prefers the entry for the fragment's groupName in StringMap.map
 * and falls back to the item's own name.
 */
public final class StickerNameObserver implements Observer {
  public final StickerDownloadFragment fragment;

  public final StringMap stringMap;

  public final AppCompatTextView nameView;

  public StickerNameObserver(StickerDownloadFragment stickerDetailFragment,
      StringMap stringMap, AppCompatTextView appCompatTextView) {
      this.fragment = stickerDetailFragment;
      this.stringMap = stringMap;
      this.nameView = appCompatTextView;
  }

  @Override
  public final void onChanged(Object obj) {
      StickerDownloadFragment stickerDetailFragment = this.fragment;
      StringMap stringMap = this.stringMap;
      TextView textView = this.nameView;
      StickerGroupItem stickerGroupItem = (StickerGroupItem) obj;
      // Nothing changes for a null item, an empty groupName or a null stringMap instance. The
      // lookup itself reads the static map, not this instance.
      if (stickerGroupItem != null && !TextUtils.isEmpty(stickerDetailFragment.groupName) && stringMap != null) {
          String str = null;
          String str2 = stickerDetailFragment.groupName;
          HashMap hashMap;
          if (str2 != null && (hashMap = StringMap.map) != null) {
              str = (String) hashMap.get(str2);
          }
          if (str != null) {
              textView.setText(str);
          } else {
              textView.setText(stickerGroupItem.enName);
          }
      }
  }
}
