package app.sticker.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

import model.StickerGroupItem;

/**
 * Runs one of StickerViewModel's queries for its live data (again after each change to the table) and
 * returns the first StickerGroup row it selects, or null.
 */
public final class StickerGroupByFileNameCallable implements Callable<StickerGroupItem> {
    private final CutoutDao dao;
    private final RoomSQLiteQuery query;

    public StickerGroupByFileNameCallable(CutoutDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public StickerGroupItem call() {
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            return cursor.moveToFirst() ? CutoutDao.readStickerGroupItem(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
