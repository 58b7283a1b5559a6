/*
 * Builds the resource database's schema from a compact table list. Each table's columns are the
 * shared columns plus those listed in TABLES, turned into Room column descriptions by columns and
 * addColumn. Those same descriptions drive createAllTables, which writes each CREATE TABLE, and
 * onValidateSchema, which compares them with what SQLite reports, so creation and checking cannot
 * drift apart. The invalidation tracker, the clearing of all tables and the lazily made CutoutDao
 * all work from the same table names.
 */
package com.fenvaro.lib.photos.download.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;

/**
 * Room's implementation of DownLoadDatabase, written by hand in the form room-compiler gives it: creates the
 * version 10 schema, checks it after each migration, and hands out the one CutoutDao.
 */
public final class DownLoadDatabase_Impl extends DownLoadDatabase {
    static final int VERSION = 10;
    /**
     * RoomOpenHelper checks this against the hash stored in the database; it is passed as both the
     * current and the legacy hash when the open helper is built.
     */
    private static final String IDENTITY_HASH = "download-db-10";

    /**
     * The 16 tables beyond the columns all of them share (see model.DownloadItem): a plain name is a TEXT
     * column, a name ending in "!" an INTEGER NOT NULL one.
     */
    static final String[][] TABLES = {
            {"Sticker", "type!", "position!", "lastClickTime!", "clickCount!", "isSvg!"},
            {"StickerGroup", "storeImg", "needPay!", "type!", "position!", "bgColor", "enName", "downloadTime!", "shopPosition!"},
            {"FreeGroup", "storeImg", "needPay!", "freeType!", "position!", "bgColor", "enName"},
            {"FreeSticker", "freeType!", "position!", "needPay!", "progress!", "downloadState!", "isHot!"},
            {"PosterGroup", "storeImg", "needPay!", "posterType!", "position!", "bgColor", "enName"},
            {"PosterSticker", "posterType!", "position!", "needPay!", "progress!", "downloadState!", "isHot!"},
            {"SplicingGroup", "storeImg", "needPay!", "splicingType!", "position!", "bgColor", "enName"},
            {"SplicingSticker", "splicingType!", "position!", "needPay!", "progress!", "downloadState!", "isHot!", "isSvg!"},
            {"CutoutBackgroundGroup", "storeImg", "needPay!", "cutoutBackgroundType!", "position!", "bgColor", "enName"},
            {"CutoutBackground", "cutoutBackgroundType!", "position!", "needPay!", "progress!", "downloadState!", "isHot!", "cutoutGroupName", "thumbHigh", "width!", "height!"},
            {"CutoutStencilGroup", "storeImg", "needPay!", "cutoutStencilType!", "position!", "bgColor", "enName"},
            {"CutoutStencil", "cutoutStencilType!", "position!", "needPay!", "progress!", "downloadState!", "isHot!", "cutoutGroupName", "cutoutThumbPath", "cutoutThumbHigh", "cutoutCoverPath", "cutoutBackgroundPath", "cutoutX!", "cutoutY!", "isCutoutTransparent!", "isBackgroundColor!", "cutoutBackgroundColor", "cutoutWidth!", "cutoutHeight!", "cutoutScale!", "cutoutFilterName", "cutoutStrokePosition!", "cutoutCoverLocalPath", "cutoutBackgroundLocalPath", "cutoutCoverName", "cutoutBackgroundName", "cutoutThumbName", "cutoutThumbLocalPath", "isCutoutCenter!", "cutoutStrokeColorPosition!", "cutoutStrokeColor", "cutoutRotate!", "isCutoutShow!"},
            {"MosaicGroup", "storeImg", "needPay!", "mosaicType!", "position!", "bgColor", "enName"},
            {"Mosaic", "mosaicType!", "position!", "needPay!", "progress!", "downloadState!", "isHot!", "mosaicHeightThumb", "mosaicId!"},
            {"FontGroup", "storeImg", "needPay!", "fontType!", "position!", "bgColor", "enName"},
            {"Font", "fontType!", "position!", "needPay!", "progress!", "downloadState!", "isHot!", "shopPosition!", "fontName"},
    };
    /**
     * Shared columns placed before each table's own; "id" is the only column addColumn makes a
     * primary key.
     */
    private static final String[] BASE_COLUMNS = {"id!", "fileName", "downloadPath", "downloaded!", "localPath", "groupName", "downloadType", "thumbPath", "versionCode"};

    /**
     * Volatile so that the double-checked creation in dao() hands other threads a fully built
     * CutoutDao.
     */
    private volatile CutoutDao dao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String[] table : TABLES) {
                    StringBuilder sql = new StringBuilder();
                    for (TableInfo.Column column : columns(table).values()) {
                        // Columns keep the order columns() gives them. For Sticker the statement
                        // starts with `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName`
                        // TEXT and ends with `isSvg` INTEGER NOT NULL.
                        sql.append(sql.length() == 0 ? "" : ", ").append('`').append(column.name).append("` ").append(column.type)
                                .append(column.isPrimaryKey() ? " PRIMARY KEY AUTOINCREMENT" : "").append(column.notNull ? " NOT NULL" : "");
                    }
                    db.execSQL("CREATE TABLE IF NOT EXISTS `" + table[0] + "` (" + sql + ")");
                }
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String[] table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table[0] + "`");
                }
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // The database is stored before the invalidation tracker is set up on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                for (String[] table : TABLES) {
                    // The expected table has no foreign keys or indices and the same columns
                    // createAllTables writes, so a database this class created passes. The first
                    // table that differs ends the check, with both descriptions in the message.
                    TableInfo expected = new TableInfo(table[0], columns(table), new HashSet<>(), new HashSet<>());
                    TableInfo found = TableInfo.read(db, table[0]);
                    if (!expected.equals(found)) {
                        return new RoomOpenHelper.ValidationResult(false, table[0] + "\n Expected:\n" + expected + "\n Found:\n" + found);
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, delegate, IDENTITY_HASH, IDENTITY_HASH);
        // The open helper uses the configured database name and the factory Room was built with.
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    /** The columns of one table of TABLES, the shared ones first, as Room compares them. */
    static Map<String, TableInfo.Column> columns(String[] table) {
        Map<String, TableInfo.Column> columns = new LinkedHashMap<>();
        for (String column : BASE_COLUMNS) {
            addColumn(columns, column);
        }
        // Starts at 1 because table[0] is the table name. A name repeated from BASE_COLUMNS would
        // replace that column's description but keep its earlier place, since LinkedHashMap keeps
        // the first insertion order.
        for (int i = 1; i < table.length; i++) {
            addColumn(columns, table[i]);
        }
        return columns;
    }

    private static void addColumn(Map<String, TableInfo.Column> columns, String column) {
        // Example: "needPay!" becomes needPay, INTEGER NOT NULL, while "storeImg" stays a nullable
        // TEXT column. Only id gets primary key position 1, which createAllTables reads through
        // isPrimaryKey.
        boolean integer = column.endsWith("!");
        String name = integer ? column.substring(0, column.length() - 1) : column;
        columns.put(name, new TableInfo.Column(name, integer ? "INTEGER" : "TEXT", integer,
                name.equals("id") ? 1 : 0, null, TableInfo.CREATED_FROM_ENTITY));
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        String[] names = new String[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) names[i] = TABLES[i][0];
        // Watches every table in TABLES; the empty maps mean no shadow tables and no views.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), names);
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // All tables are emptied in one transaction: if a DELETE throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every DELETE
            // before it.
            beginTransaction();
            for (String[] table : TABLES) {
                db.execSQL("DELETE FROM `" + table[0] + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public CutoutDatabase dao() {
        // Double-checked: the unlocked read skips the lock once the dao exists, and the second
        // read inside the lock keeps two threads from building two.
        if (dao == null) {
            synchronized (this) {
                if (dao == null) {
                    dao = new CutoutDao(this);
                }
            }
        }
        return dao;
    }
}
