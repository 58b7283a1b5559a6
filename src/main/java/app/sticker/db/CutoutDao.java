/*
 * Maps the resource tables of DownLoadDatabase to model objects and back. A lookup goes through
 * the private query helper, which binds one argument to a pooled RoomSQLiteQuery and hands the
 * first row, if any, to a static reader. The readers are package-visible, so the list and
 * single-row callables reuse them. Each reader builds the entity from id, downloadType and
 * fileName, fills the shared DownloadItem columns through readBase, then its own table's columns,
 * finding each by name. A write runs its statement adapter inside database.runInTransaction; the
 * constructor builds every adapter once and keeps it in a public field.
 */
package app.sticker.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import java.util.List;

import model.BackgroundItem;
import model.CutoutBackgroundGroup;
import model.CutoutStencil;
import model.CutoutStencilGroup;
import model.DownloadItem;
import model.FontItem;
import model.FreeSticker;
import model.MosaicItem;
import model.PosterSticker;
import model.SplicingSticker;
import model.StickerGroupItem;
import model.StickerItem;

/**
 * The implementation of CutoutDatabase over DownLoadDatabase, in the form Room generates a DAO: one statement
 * adapter per insert, update or delete, each write in a transaction, and readers that map a row to its entity.
 */
public final class CutoutDao implements CutoutDatabase {
    /**
     * Also read by the callables through dao.database to run their own queries, and passed to
     * every adapter below, so reads and writes through this DAO all use one database.
     */
    public final DownLoadDatabase database;
    /**
     * Insert adapters. The interface exposes only insertStickerItems, so other inserts are reached
     * through these public fields rather than through a method of this class.
     */
    public final CutoutBackgroundGroupInsertAdapter backgroundGroupInsertionAdapter;
    public final CutoutBackgroundInsertAdapter backgroundInsertionAdapter;
    public final CutoutStencilGroupInsertAdapter stencilGroupInsertionAdapter;
    public final CutoutStencilInsertAdapter stencilInsertionAdapter;
    public final StickerGroupInsertAdapter stickerGroupInsertionAdapter;
    public final StickerInsertAdapter stickerInsertionAdapter;
    public final FontGroupInsertAdapter fontGroupInsertionAdapter;
    public final FontInsertAdapter fontInsertionAdapter;
    /**
     * Update adapters. The group-level ones have no method of their own in this class; only their
     * public fields expose them.
     */
    public final CutoutBackgroundGroupUpdateAdapter backgroundGroupUpdateAdapter;
    public final CutoutBackgroundUpdateAdapter backgroundUpdateAdapter;
    public final CutoutStencilGroupUpdateAdapter stencilGroupUpdateAdapter;
    public final CutoutStencilUpdateAdapter stencilUpdateAdapter;
    public final StickerGroupUpdateAdapter stickerGroupUpdateAdapter;
    public final StickerUpdateAdapter stickerUpdateAdapter;
    public final FreeStickerUpdateAdapter freeStickerUpdateAdapter;
    public final PosterStickerUpdateAdapter posterStickerUpdateAdapter;
    public final SplicingStickerUpdateAdapter splicingStickerUpdateAdapter;
    public final MosaicUpdateAdapter mosaicUpdateAdapter;
    public final FontGroupUpdateAdapter fontGroupUpdateAdapter;
    public final FontUpdateAdapter fontUpdateAdapter;
    public final StickerGroupDeleteAdapter stickerGroupDeletionAdapter;
    public final StickerDeleteAdapter stickerDeletionAdapter;

    /**
     * Each adapter gets the same database the readers query, so a write run inside
     * database.runInTransaction joins that transaction on the calling thread.
     */
    public CutoutDao(DownLoadDatabase database) {
        this.database = database;
        backgroundGroupInsertionAdapter = new CutoutBackgroundGroupInsertAdapter(database);
        backgroundInsertionAdapter = new CutoutBackgroundInsertAdapter(database);
        stencilGroupInsertionAdapter = new CutoutStencilGroupInsertAdapter(database);
        stencilInsertionAdapter = new CutoutStencilInsertAdapter(database);
        stickerGroupInsertionAdapter = new StickerGroupInsertAdapter(database);
        stickerInsertionAdapter = new StickerInsertAdapter(database);
        fontGroupInsertionAdapter = new FontGroupInsertAdapter(database);
        fontInsertionAdapter = new FontInsertAdapter(database);
        backgroundGroupUpdateAdapter = new CutoutBackgroundGroupUpdateAdapter(database);
        backgroundUpdateAdapter = new CutoutBackgroundUpdateAdapter(database);
        stencilGroupUpdateAdapter = new CutoutStencilGroupUpdateAdapter(database);
        stencilUpdateAdapter = new CutoutStencilUpdateAdapter(database);
        stickerGroupUpdateAdapter = new StickerGroupUpdateAdapter(database);
        stickerUpdateAdapter = new StickerUpdateAdapter(database);
        freeStickerUpdateAdapter = new FreeStickerUpdateAdapter(database);
        posterStickerUpdateAdapter = new PosterStickerUpdateAdapter(database);
        splicingStickerUpdateAdapter = new SplicingStickerUpdateAdapter(database);
        mosaicUpdateAdapter = new MosaicUpdateAdapter(database);
        fontGroupUpdateAdapter = new FontGroupUpdateAdapter(database);
        fontUpdateAdapter = new FontUpdateAdapter(database);
        stickerGroupDeletionAdapter = new StickerGroupDeleteAdapter(database);
        stickerDeletionAdapter = new StickerDeleteAdapter(database);
    }

    @Override
    public BackgroundItem getItem(long id) {
        // Try-with-resources closes the cursor on every path, including when a reader throws
        // because a column is missing.
        try (Cursor cursor = query("SELECT * FROM CutoutBackground WHERE id = ?", id)) {
            // moveToFirst is false for an empty result, so an unknown id returns null. If several
            // rows matched, only the first is read.
            return cursor.moveToFirst() ? readBackgroundItem(cursor) : null;
        }
    }

    @Override
    public CutoutStencil getStencil(long id) {
        // Same pattern for the stencil table. The row goes through readCutoutStencil, the reader
        // the stencil callables use, so both give the same field mapping.
        try (Cursor cursor = query("SELECT * FROM CutoutStencil WHERE id = ?", id)) {
            return cursor.moveToFirst() ? readCutoutStencil(cursor) : null;
        }
    }

    @Override
    public StickerItem queryStickerById(long id) {
        try (Cursor cursor = query("SELECT * FROM Sticker WHERE id = ?", id)) {
            return cursor.moveToFirst() ? readStickerItem(cursor) : null;
        }
    }

    @Override
    public FontItem queryFontById(long id) {
        try (Cursor cursor = query("SELECT * FROM Font WHERE id = ?", id)) {
            return cursor.moveToFirst() ? readFontItem(cursor) : null;
        }
    }

    @Override
    public MosaicItem findMosaic(String downloadPath) {
        // A null downloadPath is bound as NULL, and downloadPath = NULL is never true in SQL. So a
        // null path returns null rather than rows that have no path.
        try (Cursor cursor = query("SELECT * FROM Mosaic WHERE downloadPath = ?", downloadPath)) {
            return cursor.moveToFirst() ? readMosaicItem(cursor) : null;
        }
    }

    @Override
    public FontItem findFont(String downloadPath) {
        // Looks up the same Font table that queryFontById reads by id. Both use readFontItem, so
        // one row gives equal field values either way.
        try (Cursor cursor = query("SELECT * FROM Font WHERE downloadPath = ?", downloadPath)) {
            return cursor.moveToFirst() ? readFontItem(cursor) : null;
        }
    }

    @Override
    public void updateCutoutBackground(BackgroundItem item) {
        // runInTransaction marks the transaction successful only if handle returns. If it throws,
        // the update is rolled back and the exception reaches the caller.
        database.runInTransaction(() -> backgroundUpdateAdapter.handle(item));
    }

    @Override
    public void updateStencil(CutoutStencil stencil) {
        database.runInTransaction(() -> stencilUpdateAdapter.handle(stencil));
    }

    @Override
    public void updateSticker(StickerItem item) {
        database.runInTransaction(() -> stickerUpdateAdapter.handle(item));
    }

    @Override
    public void updateStickers(List<StickerItem> items) {
        // All items are updated in one transaction. If the third of five fails, the first two are
        // rolled back as well and the last two never run.
        database.runInTransaction(() -> stickerUpdateAdapter.handleMultiple(items));
    }

    @Override
    public void insertStickerItems(List<StickerItem> items) {
        // The same all-or-nothing rule holds for inserts. With items A, B and C, if inserting B
        // throws, A is undone and C is never tried.
        database.runInTransaction(() -> stickerInsertionAdapter.insert(items));
    }

    @Override
    public void updateFreeSticker(FreeSticker item) {
        database.runInTransaction(() -> freeStickerUpdateAdapter.handle(item));
    }

    @Override
    public void updatePosterSticker(PosterSticker item) {
        database.runInTransaction(() -> posterStickerUpdateAdapter.handle(item));
    }

    @Override
    public void updateSplicingSticker(SplicingSticker item) {
        database.runInTransaction(() -> splicingStickerUpdateAdapter.handle(item));
    }

    @Override
    public void updateMosaic(MosaicItem item) {
        database.runInTransaction(() -> mosaicUpdateAdapter.handle(item));
    }

    @Override
    public void updateFont(FontItem item) {
        database.runInTransaction(() -> fontUpdateAdapter.handle(item));
    }

    /** Runs a query with one argument; the cursor keeps its own copy of it, so the query goes back to the pool at once. */
    private Cursor query(String sql, Object arg) {
        // Takes a query from Room's shared pool with room for exactly one argument. A pooled query
        // must go back with release, which the finally below does even when the query throws.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        // An id arrives autoboxed as Long, so id lookups bind an integer. A downloadPath takes the
        // String branch, and any other type fails the cast below with ClassCastException.
        if (arg instanceof Long) {
            query.bindLong(1, (Long) arg);
        } else if (arg == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, (String) arg);
        }
        try {
            // maybeCopy is false and no cancellation signal is passed, so the cursor comes
            // straight from the database, and the caller must close it.
            return DBUtil.query(database, query, false, null);
        } finally {
            query.release();
        }
    }

    /**
     * Columns are found by name on each call, so their order in SELECT * does not matter. A
     * renamed or missing column makes getColumnIndexOrThrow throw, and the whole lookup fails.
     */
    static BackgroundItem readBackgroundItem(Cursor cursor) {
        // id, downloadType and fileName go to the constructor. readBase then fills the other
        // DownloadItem columns before this table's own.
        BackgroundItem item = readBase(cursor, new BackgroundItem(number(cursor, "id"), text(cursor, "downloadType"), text(cursor, "fileName")));
        item.cutoutBackgroundType = integer(cursor, "cutoutBackgroundType");
        item.position = integer(cursor, "position");
        // Stored as an integer through flag: any non-zero value reads as true, and 0 or NULL as
        // false.
        item.needPay = flag(cursor, "needPay");
        item.progress = integer(cursor, "progress");
        item.downloadState = integer(cursor, "downloadState");
        item.isHot = flag(cursor, "isHot");
        item.cutoutGroupName = text(cursor, "cutoutGroupName");
        item.thumbHigh = text(cursor, "thumbHigh");
        item.width = integer(cursor, "width");
        item.height = integer(cursor, "height");
        return item;
    }

    static CutoutBackgroundGroup readCutoutBackgroundGroup(Cursor cursor) {
        // Unlike the item readers, this group reader reads no progress or downloadState columns; a
        // group row carries storeImg, bgColor and enName instead.
        CutoutBackgroundGroup item = readBase(cursor, new CutoutBackgroundGroup(number(cursor, "id"), text(cursor, "downloadType"), text(cursor, "fileName")));
        item.storeImg = text(cursor, "storeImg");
        item.needPay = flag(cursor, "needPay");
        item.cutoutBackgroundType = integer(cursor, "cutoutBackgroundType");
        item.position = integer(cursor, "position");
        item.bgColor = text(cursor, "bgColor");
        item.enName = text(cursor, "enName");
        return item;
    }

    /**
     * Also called by CutoutStencilListCallable and CutoutStencilByFileNameCallable. Their queries
     * must therefore select every column named here, or the read throws.
     */
    static CutoutStencil readCutoutStencil(Cursor cursor) {
        CutoutStencil item = readBase(cursor, new CutoutStencil(number(cursor, "id"), text(cursor, "downloadType"), text(cursor, "fileName")));
        // Several columns land in fields with other names: cutoutStencilType goes to status and
        // cutoutGroupName to category. The three local path columns go to primaryPath,
        // secondaryPath and tertiaryPath. CutoutStencilInsertAdapter binds the same pairs, so a
        // change to one mapping must be made in both.
        item.status = integer(cursor, "cutoutStencilType");
        item.position = integer(cursor, "position");
        item.needPay = flag(cursor, "needPay");
        item.progress = integer(cursor, "progress");
        item.downloadState = integer(cursor, "downloadState");
        item.isHot = flag(cursor, "isHot");
        item.category = text(cursor, "cutoutGroupName");
        item.cutoutThumbPath = text(cursor, "cutoutThumbPath");
        item.cutoutThumbHigh = text(cursor, "cutoutThumbHigh");
        item.cutoutCoverPath = text(cursor, "cutoutCoverPath");
        item.cutoutBackgroundPath = text(cursor, "cutoutBackgroundPath");
        item.cutoutX = integer(cursor, "cutoutX");
        item.cutoutY = integer(cursor, "cutoutY");
        item.isCutoutTransparent = flag(cursor, "isCutoutTransparent");
        item.isBackgroundColor = flag(cursor, "isBackgroundColor");
        item.cutoutBackgroundColor = text(cursor, "cutoutBackgroundColor");
        item.cutoutWidth = integer(cursor, "cutoutWidth");
        item.cutoutHeight = integer(cursor, "cutoutHeight");
        item.cutoutScale = integer(cursor, "cutoutScale");
        item.cutoutFilterName = text(cursor, "cutoutFilterName");
        item.cutoutStrokePosition = integer(cursor, "cutoutStrokePosition");
        item.primaryPath = text(cursor, "cutoutCoverLocalPath");
        item.secondaryPath = text(cursor, "cutoutBackgroundLocalPath");
        item.cutoutCoverName = text(cursor, "cutoutCoverName");
        item.cutoutBackgroundName = text(cursor, "cutoutBackgroundName");
        item.cutoutThumbName = text(cursor, "cutoutThumbName");
        item.tertiaryPath = text(cursor, "cutoutThumbLocalPath");
        item.isCutoutCenter = flag(cursor, "isCutoutCenter");
        item.cutoutStrokeColorPosition = integer(cursor, "cutoutStrokeColorPosition");
        item.cutoutStrokeColor = text(cursor, "cutoutStrokeColor");
        item.cutoutRotate = integer(cursor, "cutoutRotate");
        item.isCutoutShow = flag(cursor, "isCutoutShow");
        return item;
    }

    static CutoutStencilGroup readCutoutStencilGroup(Cursor cursor) {
        CutoutStencilGroup item = readBase(cursor, new CutoutStencilGroup(number(cursor, "id"), text(cursor, "downloadType"), text(cursor, "fileName")));
        item.storeImg = text(cursor, "storeImg");
        item.needPay = flag(cursor, "needPay");
        item.cutoutStencilType = integer(cursor, "cutoutStencilType");
        item.position = integer(cursor, "position");
        item.bgColor = text(cursor, "bgColor");
        item.enName = text(cursor, "enName");
        return item;
    }

    static StickerItem readStickerItem(Cursor cursor) {
        StickerItem item = readBase(cursor, new StickerItem(number(cursor, "id"), text(cursor, "downloadType"), text(cursor, "fileName")));
        item.type = integer(cursor, "type");
        // position, lastClickTime and clickCount are read as long here, while position in most
        // other tables is read as int.
        item.position = number(cursor, "position");
        item.lastClickTime = number(cursor, "lastClickTime");
        item.clickCount = number(cursor, "clickCount");
        item.isSvg = flag(cursor, "isSvg");
        return item;
    }

    static StickerGroupItem readStickerGroupItem(Cursor cursor) {
        StickerGroupItem item = readBase(cursor, new StickerGroupItem(number(cursor, "id"), text(cursor, "downloadType"), text(cursor, "fileName")));
        item.storeImg = text(cursor, "storeImg");
        item.needPay = flag(cursor, "needPay");
        item.type = integer(cursor, "type");
        // Group position is long like StickerItem's, while shopPosition stays int.
        item.position = number(cursor, "position");
        item.bgColor = text(cursor, "bgColor");
        item.enName = text(cursor, "enName");
        // Read as long, so a millisecond-scale time value fits, which the int reader would not
        // hold.
        item.downloadTime = number(cursor, "downloadTime");
        item.shopPosition = integer(cursor, "shopPosition");
        return item;
    }

    static FontItem readFontItem(Cursor cursor) {
        FontItem item = readBase(cursor, new FontItem(number(cursor, "id"), text(cursor, "downloadType"), text(cursor, "fileName")));
        item.fontType = integer(cursor, "fontType");
        item.position = integer(cursor, "position");
        item.needPay = flag(cursor, "needPay");
        item.progress = integer(cursor, "progress");
        item.downloadState = integer(cursor, "downloadState");
        item.isHot = flag(cursor, "isHot");
        item.shopPosition = integer(cursor, "shopPosition");
        item.fontName = text(cursor, "fontName");
        return item;
    }

    static MosaicItem readMosaicItem(Cursor cursor) {
        MosaicItem item = readBase(cursor, new MosaicItem(number(cursor, "id"), text(cursor, "downloadType"), text(cursor, "fileName")));
        item.mosaicType = integer(cursor, "mosaicType");
        item.position = integer(cursor, "position");
        item.needPay = flag(cursor, "needPay");
        item.progress = integer(cursor, "progress");
        item.downloadState = integer(cursor, "downloadState");
        item.isHot = flag(cursor, "isHot");
        item.mosaicHeightThumb = text(cursor, "mosaicHeightThumb");
        // mosaicId is a separate int column, distinct from the long id that goes to the
        // constructor.
        item.mosaicId = integer(cursor, "mosaicId");
        return item;
    }
    /**
     * Generic so it returns the exact subtype it was given. That lets each reader wrap its
     * constructor call in readBase and keep the specific type without a cast.
     */
    private static <T extends DownloadItem> T readBase(Cursor cursor, T item) {
        item.downloadPath = text(cursor, "downloadPath");
        item.downloaded = flag(cursor, "downloaded");
        item.localPath = text(cursor, "localPath");
        item.groupName = text(cursor, "groupName");
        item.thumbPath = text(cursor, "thumbPath");
        item.versionCode = text(cursor, "versionCode");
        return item;
    }

    /**
     * getString returns null for a NULL column, so a nullable text column comes through as null
     * and not as an empty string.
     */
    private static String text(Cursor cursor, String column) {
        return cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, column));
    }

    /**
     * Used for id and the other columns read into long fields, where a value may exceed int range.
     */
    private static long number(Cursor cursor, String column) {
        return cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, column));
    }

    /**
     * getInt returns 0 for a NULL column, so an unset integer column reads as 0.
     */
    private static int integer(Cursor cursor, String column) {
        return cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, column));
    }

    private static boolean flag(Cursor cursor, String column) {
        // Example: a stored 1 or 2 gives true and 0 gives false. NULL comes back from getInt as 0
        // and so reads as false.
        return cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, column)) != 0;
    }
}
