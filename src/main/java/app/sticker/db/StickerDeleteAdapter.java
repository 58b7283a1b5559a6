/*
 * Deletes Sticker rows one entity at a time, matching only on the id. None of the item's other
 * fields take part.
 */
package app.sticker.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.StickerItem;

/**
 * Deletes the Sticker row that has the item's id.
 */
public final class StickerDeleteAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    public StickerDeleteAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        StickerItem stickerItem = (StickerItem) entity;
        // The id is the single placeholder. An id with no row deletes nothing and raises no error.
        statement.bindLong(1, stickerItem.id);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `Sticker` WHERE `id` = ?";
    }
}
