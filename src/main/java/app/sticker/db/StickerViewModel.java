/*
 * Exposes the sticker, cutout background, stencil, group and font tables to the UI as LiveData.
 * Each getter fetches the DAO from StickerDatabase, prepares a RoomSQLiteQuery and binds any
 * argument. It then asks Room's invalidation tracker for LiveData that runs a callable over that
 * query. The tracker watches only the table named in each call, so the data is queried again when
 * that table changes while the LiveData is observed.
 */
package app.sticker.db;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;

import java.util.List;

import model.BackgroundItem;
import model.CutoutBackgroundGroup;
import model.CutoutStencil;
import model.CutoutStencilGroup;
import model.StickerGroupItem;
import model.FontItem;
import model.StickerItem;

public final class StickerViewModel extends AndroidViewModel {
    public StickerViewModel(Application application) {
        super(application);
    }

    /**
     * Returns the DAO obtained from StickerDatabase for the application context. The getters below
     * cast it to CutoutDao to reach its database field.
     */
    public final CutoutDatabase getDatabase() {
        return StickerDatabase.getInstance(getApplication()).getDao();
    }

    public final LiveData<BackgroundItem> getCutoutBackgroundByFileName(String fileName) {
        CutoutDao dao = (CutoutDao) getDatabase();
        // The query is acquired with one argument slot, which is bound just below before the
        // callable receives it.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackground WHERE fileName = ?", 1);
        // A null fileName binds SQL NULL. Since fileName = NULL is never true in SQL, the query
        // then matches no rows.
        if (fileName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, fileName);
        }
        // The false flag means the query is not run inside a transaction. The table array lists
        // the only table whose changes re-run it.
        return dao.database.getInvalidationTracker().createLiveData(new String[]{"CutoutBackground"}, false, new CutoutBackgroundByFileNameCallable(dao, query));
    }

    public final LiveData<List<BackgroundItem>> getCutoutBackgrounds() {
        CutoutDao dao = (CutoutDao) getDatabase();
        // The query takes no arguments, so it is acquired with zero slots and sorted by position.
        return dao.database.getInvalidationTracker().createLiveData(new String[]{"CutoutBackground"}, false, new CutoutBackgroundListCallable(dao, RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackground  ORDER BY position ", 0)));
    }

    public final LiveData<List<CutoutBackgroundGroup>> getCutoutBackgroundGroups() {
        CutoutDao dao = (CutoutDao) getDatabase();
        return dao.database.getInvalidationTracker().createLiveData(new String[]{"CutoutBackgroundGroup"}, false, new CutoutBackgroundGroupListCallable(dao, RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackgroundGroup ORDER BY position", 0)));
    }

    public final LiveData<CutoutStencil> getCutoutStencilByFileName(String fileName) {
        CutoutDao dao = (CutoutDao) getDatabase();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencil WHERE fileName = ?", 1);
        if (fileName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, fileName);
        }
        return dao.database.getInvalidationTracker().createLiveData(new String[]{"CutoutStencil"}, false, new CutoutStencilByFileNameCallable(dao, query));
    }

    public final LiveData<List<CutoutStencil>> getCutoutStencils() {
        CutoutDao dao = (CutoutDao) getDatabase();
        return dao.database.getInvalidationTracker().createLiveData(new String[]{"CutoutStencil"}, false, new CutoutStencilListCallable(dao, RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencil  ORDER BY position ", 0)));
    }

    public final LiveData<List<CutoutStencilGroup>> getCutoutStencilGroups() {
        CutoutDao dao = (CutoutDao) getDatabase();
        return dao.database.getInvalidationTracker().createLiveData(new String[]{"CutoutStencilGroup"}, false, new CutoutStencilGroupListCallable(dao, RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencilGroup ORDER BY position", 0)));
    }

    public final LiveData<StickerGroupItem> getStickerGroupByFileName(String fileName) {
        CutoutDao dao = (CutoutDao) getDatabase();
        // Only the StickerGroup table is tracked here, so changes to the Sticker table do not
        // refresh this LiveData.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup WHERE fileName = ?", 1);
        if (fileName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, fileName);
        }
        return dao.database.getInvalidationTracker().createLiveData(new String[]{"StickerGroup"}, false, new StickerGroupByFileNameCallable(dao, query));
    }

    public final LiveData<List<StickerGroupItem>> getStickerGroups() {
        CutoutDao dao = (CutoutDao) getDatabase();
        return dao.database.getInvalidationTracker().createLiveData(new String[]{"StickerGroup"}, false, new StickerGroupListCallable(dao, RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup ORDER BY position", 0)));
    }

    public final LiveData<List<StickerItem>> getStickersByGroupName(String groupName) {
        CutoutDao dao = (CutoutDao) getDatabase();
        // As with fileName, a null groupName binds NULL and so matches no sticker.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Sticker WHERE groupName = ?", 1);
        if (groupName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, groupName);
        }
        return dao.database.getInvalidationTracker().createLiveData(new String[]{"Sticker"}, false, new StickersByGroupNameCallable(dao, query));
    }

    /** The downloadable fonts of the text tool, by position. */
    public final LiveData<List<FontItem>> getFonts() {
        // Watches the Font table only and re-runs the position-ordered query when that table
        // changes.
        CutoutDao dao = (CutoutDao) getDatabase();
        return dao.database.getInvalidationTracker().createLiveData(new String[]{"Font"}, false, new FontListCallable(dao, RoomSQLiteQuery.acquire("SELECT * FROM Font ORDER BY position", 0)));
    }
}
