package app.sticker.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import model.StickerItem;

/**
 * Runs one of StickerViewModel's queries for its live data (again after each change to the table) and
 * returns the Sticker rows it selects, in order.
 */
public final class StickersByGroupNameCallable implements Callable<List<StickerItem>> {
    private final CutoutDao dao;
    private final RoomSQLiteQuery query;

    public StickersByGroupNameCallable(CutoutDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<StickerItem> call() {
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            List<StickerItem> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                items.add(CutoutDao.readStickerItem(cursor));
            }
            return items;
        } finally {
            cursor.close();
        }
    }
}
