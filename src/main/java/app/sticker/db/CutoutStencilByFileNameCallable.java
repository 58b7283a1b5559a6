package app.sticker.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

import model.CutoutStencil;

/**
 * Runs one of StickerViewModel's queries for its live data (again after each change to the table) and
 * returns the first CutoutStencil row it selects, or null.
 */
public final class CutoutStencilByFileNameCallable implements Callable<CutoutStencil> {
    private final CutoutDao dao;
    private final RoomSQLiteQuery query;

    public CutoutStencilByFileNameCallable(CutoutDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public CutoutStencil call() {
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            return cursor.moveToFirst() ? CutoutDao.readCutoutStencil(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
