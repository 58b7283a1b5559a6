package app.sticker.db;

import android.app.Application;

/**
 * Read queries for the sticker and cutout tables. Each method builds one query and passes it to
 * the database along with the name of the table it reads.
 */
public final class StickerViewModel extends androidx.lifecycle.a_2 {
    public StickerViewModel(Application application) {
        super(application);
    }

    /**
     * The return type is CutoutDatabase, but every query method casts it to CutoutDao. Any other
     * implementation fails there with ClassCastException.
     */
    public final CutoutDatabase getDatabase() {
        return StickerDatabase.getInstance(c).getDao();
    }

    public final g1.y_2 getCutoutBackgroundByFileName(String fileName) {
        CutoutDao dao = (CutoutDao) getDatabase();
        // The 1 matches the single ? in the SQL; the list queries pass 0 because they have none.
        g1.x query = g1.x.g("SELECT * FROM CutoutBackground WHERE fileName = ?", 1);
        // A null name takes its own branch, so the string binding only ever gets a non-null value.
        if (fileName == null) {
            query.Z(1);
        } else {
            query.H(fileName, 1);
        }
        // The table array must name the table in the FROM clause; change both together when
        // editing the query.
        return dao.database.e.b(new String[]{"CutoutBackground"}, false, new CutoutBackgroundByFileNameCallable(dao, query));
    }

    public final g1.y_2 getCutoutBackgrounds() {
        CutoutDao dao = (CutoutDao) getDatabase();
        // Rows come back ordered by position.
        return dao.database.e.b(new String[]{"CutoutBackground"}, false, new CutoutBackgroundListCallable(dao, g1.x.g("SELECT * FROM CutoutBackground  ORDER BY position ", 0)));
    }

    public final g1.y_2 getCutoutBackgroundGroups() {
        CutoutDao dao = (CutoutDao) getDatabase();
        return dao.database.e.b(new String[]{"CutoutBackgroundGroup"}, false, new CutoutBackgroundGroupListCallable(dao, g1.x.g("SELECT * FROM CutoutBackgroundGroup ORDER BY position", 0)));
    }

    public final g1.y_2 getCutoutStencilByFileName(String fileName) {
        CutoutDao dao = (CutoutDao) getDatabase();
        g1.x query = g1.x.g("SELECT * FROM CutoutStencil WHERE fileName = ?", 1);
        if (fileName == null) {
            query.Z(1);
        } else {
            query.H(fileName, 1);
        }
        return dao.database.e.b(new String[]{"CutoutStencil"}, false, new CutoutStencilByFileNameCallable(dao, query));
    }

    public final g1.y_2 getCutoutStencils() {
        CutoutDao dao = (CutoutDao) getDatabase();
        return dao.database.e.b(new String[]{"CutoutStencil"}, false, new CutoutStencilListCallable(dao, g1.x.g("SELECT * FROM CutoutStencil  ORDER BY position ", 0)));
    }

    public final g1.y_2 getCutoutStencilGroups() {
        CutoutDao dao = (CutoutDao) getDatabase();
        return dao.database.e.b(new String[]{"CutoutStencilGroup"}, false, new CutoutStencilGroupListCallable(dao, g1.x.g("SELECT * FROM CutoutStencilGroup ORDER BY position", 0)));
    }

    public final g1.y_2 getStickerGroupByFileName(String fileName) {
        CutoutDao dao = (CutoutDao) getDatabase();
        g1.x query = g1.x.g("SELECT * FROM StickerGroup WHERE fileName = ?", 1);
        if (fileName == null) {
            query.Z(1);
        } else {
            query.H(fileName, 1);
        }
        return dao.database.e.b(new String[]{"StickerGroup"}, false, new StickerGroupByFileNameCallable(dao, query));
    }

    public final g1.y_2 getStickerGroups() {
        CutoutDao dao = (CutoutDao) getDatabase();
        return dao.database.e.b(new String[]{"StickerGroup"}, false, new StickerGroupListCallable(dao, g1.x.g("SELECT * FROM StickerGroup ORDER BY position", 0)));
    }

    public final g1.y_2 getStickersByGroupName(String groupName) {
        CutoutDao dao = (CutoutDao) getDatabase();
        // This lookup matches on groupName, not on fileName like the other single-value lookups.
        g1.x query = g1.x.g("SELECT * FROM Sticker WHERE groupName = ?", 1);
        if (groupName == null) {
            query.Z(1);
        } else {
            query.H(groupName, 1);
        }
        return dao.database.e.b(new String[]{"Sticker"}, false, new StickersByGroupNameCallable(dao, query));
    }
}
