package app.sticker.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import model.CutoutStencil;

/**
 * Runs one of StickerViewModel's queries for its live data (again after each change to the table) and
 * returns the CutoutStencil rows it selects, in order.
 */
public final class CutoutStencilListCallable implements Callable<List<CutoutStencil>> {
    private final CutoutDao dao;
    private final RoomSQLiteQuery query;

    public CutoutStencilListCallable(CutoutDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<CutoutStencil> call() {
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            List<CutoutStencil> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                items.add(CutoutDao.readCutoutStencil(cursor));
            }
            return items;
        } finally {
            cursor.close();
        }
    }
}
