package app.sticker.db;

import java.util.List;

import model.BackgroundItem;
import model.CutoutStencil;
import model.FontItem;
import model.FreeSticker;
import model.MosaicItem;
import model.PosterSticker;
import model.SplicingSticker;
import model.StickerItem;

/**
 * The DAO of the resource database: reads a row by id or by downloadPath, writes rows back. CutoutDao is its
 * implementation; the catalogue workers also use CutoutDao's statement adapters directly.
 */
public interface CutoutDatabase {
    BackgroundItem getItem(long id);

    CutoutStencil getStencil(long id);

    StickerItem queryStickerById(long id);

    FontItem queryFontById(long id);

    MosaicItem findMosaic(String downloadPath);

    FontItem findFont(String downloadPath);

    void updateCutoutBackground(BackgroundItem item);

    void updateStencil(CutoutStencil stencil);

    void updateSticker(StickerItem item);

    void updateStickers(List<StickerItem> items);

    void insertStickerItems(List<StickerItem> items);

    void updateFreeSticker(FreeSticker item);

    void updatePosterSticker(PosterSticker item);

    void updateSplicingSticker(SplicingSticker item);

    void updateMosaic(MosaicItem item);

    void updateFont(FontItem item);
}
