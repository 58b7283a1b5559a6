/*
 * Deletes StickerGroup rows one entity at a time, matching only on the id. Every other field of
 * the item is ignored.
 */
package app.sticker.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.StickerGroupItem;

/**
 * Deletes the StickerGroup row that has the item's id.
 */
public final class StickerGroupDeleteAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    public StickerGroupDeleteAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // Only StickerGroupItem objects can be passed; anything else fails this cast.
        StickerGroupItem stickerGroupItem = (StickerGroupItem) entity;
        // The id is the only bound value. An id with no row deletes nothing and raises no error.
        statement.bindLong(1, stickerGroupItem.id);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `StickerGroup` WHERE `id` = ?";
    }
}
