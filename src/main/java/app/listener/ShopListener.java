package app.listener;

/** A screen that hosts the sticker panel and can open the sticker shop for it. */
public interface ShopListener {
}
