/*
 * Sets the sticker group title when the group item changes: the fragment's groupName is looked up
 * in the static StringMap.map, and the item's English name is used when no local name is found.
 */
package app.background;

import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import java.util.HashMap;

import model.StickerGroupItem;

import util.StringMap;

public final class StickerNameObserver implements Observer {
  public final StickerDownloadFragment fragment;

  public final StringMap stringMap;

  public final AppCompatTextView nameView;

  public StickerNameObserver(StickerDownloadFragment fragment,
      StringMap stringMap, AppCompatTextView nameView) {
      this.fragment = fragment;
      this.stringMap = stringMap;
      this.nameView = nameView;
  }

  @Override
  public final void onChanged(Object obj) {
      StickerGroupItem stickerGroupItem = (StickerGroupItem) obj;
      // Nothing changes for a null item, an empty groupName or a null stringMap instance, though
      // the lookup itself uses the static map.
      if (stickerGroupItem != null && !TextUtils.isEmpty(fragment.groupName) && stringMap != null) {
          String localName = null;
          String groupName = fragment.groupName;
          HashMap<String, String> map;
          if (groupName != null && (map = StringMap.map) != null) {
              localName = map.get(groupName);
          }
          if (localName != null) {
              nameView.setText(localName);
          } else {
              nameView.setText(stickerGroupItem.enName);
          }
      }
  }
}
