/*
 * Runs a Font query and turns each row into a FontItem, keeping cursor order. An empty result
 * gives an empty list, not null.
 */
package app.sticker.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import model.FontItem;

/** Reads the Font rows of a query. */
public final class FontListCallable implements Callable<List<FontItem>> {
    private final CutoutDao dao;
    private final RoomSQLiteQuery query;

    public FontListCallable(CutoutDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<FontItem> call() {
        // Passing false means the cursor is not copied into memory first, and null means no
        // cancellation signal is given.
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            List<FontItem> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                items.add(CutoutDao.readFontItem(cursor));
            }
            return items;
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
    }
}
