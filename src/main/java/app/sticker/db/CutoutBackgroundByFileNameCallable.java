package app.sticker.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

import model.BackgroundItem;

/**
 * Runs one of StickerViewModel's queries for its live data (again after each change to the table) and
 * returns the first CutoutBackground row it selects, or null.
 */
public final class CutoutBackgroundByFileNameCallable implements Callable<BackgroundItem> {
    private final CutoutDao dao;
    private final RoomSQLiteQuery query;

    public CutoutBackgroundByFileNameCallable(CutoutDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public BackgroundItem call() {
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            return cursor.moveToFirst() ? CutoutDao.readBackgroundItem(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
