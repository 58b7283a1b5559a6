/*
 * Builds Room's open helper and invalidation tracker for four tables and lazily creates one
 * LocationStore. Creating, dropping and clearing tables all walk TABLES in the same order. The
 * invalidation tracker takes its own list of table names, so a table added to TABLES must be added
 * there too.
 */
package com.fenvaro.photos.gallery.data.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

import app.gallery.db.LocationStore;
import app.gallery.db.LocationStore_Impl;

/**
 * Room's implementation of AppMediaDatabase, written by hand in the form room-compiler gives it: the
 * gallery's images and videos (with their places) and their cache entries, version 1.
 */
public final class AppMediaDatabase_Impl extends AppMediaDatabase {
    static final int VERSION = 1;
    /**
     * Passed to RoomOpenHelper as both the identity and legacy hash, and checked against the hash
     * stored in the database file when it opens.
     */
    private static final String IDENTITY_HASH = "gallery-media-db-1";
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    public static final String IMAGE_CACHE = "image_cache";
    public static final String VIDEO_CACHE = "video_cache";
    /**
     * Shared by image and video, so both tables have the same item and place columns; the place
     * text columns are nullable, while latitude and longitude are required.
     */
    private static final String ITEM_COLUMNS = "`id` INTEGER NOT NULL PRIMARY KEY, `uri` TEXT NOT NULL, `path` TEXT NOT NULL,"
            + " `displayName` TEXT, `mimeType` TEXT NOT NULL, `dateTaken` INTEGER NOT NULL, `bucketId` INTEGER NOT NULL,"
            + " `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL,"
            + " `address` TEXT, `adminArea` TEXT, `locality` TEXT, `thoroughfare` TEXT, `countryName` TEXT";
    /**
     * Each row holds a table name and its column list; for image, createAllTables runs "CREATE
     * TABLE IF NOT EXISTS `image` (" followed by ITEM_COLUMNS and ")".
     */
    private static final String[][] TABLES = {
            {IMAGE, ITEM_COLUMNS},
            {VIDEO, ITEM_COLUMNS + ", `duration` INTEGER NOT NULL"},
            {IMAGE_CACHE, "`id` INTEGER NOT NULL PRIMARY KEY, `path` TEXT"},
            {VIDEO_CACHE, "`id` INTEGER NOT NULL PRIMARY KEY, `path` TEXT"},
    };

    /**
     * Volatile so the double-checked locking in getMediaDao hands other threads a fully built
     * instance.
     */
    private volatile LocationStore dao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String[] table : TABLES) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS `" + table[0] + "` (" + table[1] + ")");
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
                // Room needs mDatabase and the invalidation tracker set up on every open before
                // queries or change notifications work.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // Accepts whatever schema is on disk, so no column check happens on open.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // RoomOpenHelper wraps the delegate to handle creation, version changes and the
        // identity-hash check.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, delegate, IDENTITY_HASH, IDENTITY_HASH);
        // With a null config.name, the SupportSQLite factory opens an in-memory database.
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views are mapped, so only these four names are observed for changes.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0),
                IMAGE, VIDEO, IMAGE_CACHE, VIDEO_CACHE);
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // All four deletes run in one transaction, and endTransaction in finally rolls every
        // delete back if one execSQL throws.
        try {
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
    public LocationStore getMediaDao() {
        // The first check skips locking once the store exists, and the second stops two threads
        // from each building one.
        if (dao == null) {
            synchronized (this) {
                if (dao == null) {
                    dao = new LocationStore_Impl(this);
                }
            }
        }
        return dao;
    }
}
