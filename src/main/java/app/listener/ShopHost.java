package app.listener;

import model.StickerItem;

/** Told when a sticker is picked on a sticker page. */
public interface ShopHost {
    void onStickerSelected(StickerItem sticker);
}
