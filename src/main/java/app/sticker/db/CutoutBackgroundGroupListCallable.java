package app.sticker.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import model.CutoutBackgroundGroup;

/**
 * Runs one of StickerViewModel's queries for its live data (again after each change to the table) and
 * returns the CutoutBackgroundGroup rows it selects, in order.
 */
public final class CutoutBackgroundGroupListCallable implements Callable<List<CutoutBackgroundGroup>> {
    private final CutoutDao dao;
    private final RoomSQLiteQuery query;

    public CutoutBackgroundGroupListCallable(CutoutDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<CutoutBackgroundGroup> call() {
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            List<CutoutBackgroundGroup> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                items.add(CutoutDao.readCutoutBackgroundGroup(cursor));
            }
            return items;
        } finally {
            cursor.close();
        }
    }
}
