package app.sticker.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import model.CutoutStencilGroup;

/**
 * Runs one of StickerViewModel's queries for its live data (again after each change to the table) and
 * returns the CutoutStencilGroup rows it selects, in order.
 */
public final class CutoutStencilGroupListCallable implements Callable<List<CutoutStencilGroup>> {
    private final CutoutDao dao;
    private final RoomSQLiteQuery query;

    public CutoutStencilGroupListCallable(CutoutDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<CutoutStencilGroup> call() {
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            List<CutoutStencilGroup> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                items.add(CutoutDao.readCutoutStencilGroup(cursor));
            }
            return items;
        } finally {
            cursor.close();
        }
    }
}
