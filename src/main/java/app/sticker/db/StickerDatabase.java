/*
 * Opens the Room database kept in the file download-db as one shared object and holds the SQL
 * migrations that carry its schema from version 1 up to 10. getInstance records the application
 * context and builds the object on its first call. The constructor runs createDatabase, which
 * registers every migration and forces the file open, so a failed upgrade shows up at once; on
 * failure it retries or rebuilds with a destructive fallback. The constructor then copies the
 * file's schema version into the static version field, and getDao hands out the data access
 * object, going through the shared instance when this object has no database.
 */
package app.sticker.db;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class StickerDatabase {
    /**
     * Shared object created by the first getInstance call; null until then, and every later call
     * returns it.
     */
    public static StickerDatabase instance;
    /**
     * Set by createDatabase or by the constructor's rebuild branch; getDao reads it and falls back
     * to the shared instance when it is null.
     */
    public DownLoadDatabase database;
    /**
     * Application context from the most recent getInstance call; getDao needs it to reach the
     * shared instance, so getInstance must have run first.
     */
    public static Context appContext;

    /**
     * Starts at 2 and is replaced at the end of the constructor by the opened file's SQLite
     * user_version, which Room writes as the schema version it opened.
     */
    public static int version = 2;
    /**
     * Adds two nullable TEXT columns, so rows already in StickerGroup get NULL in them. SQLite's
     * ALTER TABLE ADD COLUMN fails when the column already exists, so a migration only works on a
     * file that really is at its start version.
     */
    public static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN bgColor TEXT");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN enName TEXT");
        }
    };
    /**
     * Runs the steps of 1To2 and 2To3 in one migration, so a version-1 file ends at version 3 with
     * the same schema either way. Room picks, from the current version, the registered migration
     * that jumps furthest without passing the target, so this one replaces that two-step chain.
     */
    public static final Migration migration1To3 = new Migration(1, 3) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN bgColor TEXT");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN enName TEXT");
            // This FreeGroup column list and the FreeSticker one below are repeated word for word
            // in the other migrations that create these tables. Room checks the migrated schema
            // against its entities and throws IllegalStateException on a mismatch, so any change
            // must go into every copy.
            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0) ");
            // A NOT NULL column added by ALTER TABLE needs a non-null default in SQLite, so each
            // such ALTER here carries DEFAULT 0, which fills existing rows.
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0");
        }
    };
    /**
     * Single-step path from 2 to 3. It leaves out the StickerGroup bgColor and enName columns
     * because a version-2 file already has them from 1To2.
     */
    public static final Migration migration2To3 = new Migration(2, 3) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0) ");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0");
        }
    };
    /**
     * Does everything from version 1 to 4 in one step. PosterSticker gets isHot inside its CREATE,
     * while FreeSticker is created without it and then altered. This leaves the same schema as
     * 2To3 followed by 3To4, where FreeSticker also gets isHot later.
     */
    public static final Migration migration1To4 = new Migration(1, 4) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'PosterGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'PosterSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0) ");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN bgColor TEXT");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN enName TEXT");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0) ");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0");
            // Must follow the FreeSticker CREATE above, because the ALTER needs the table to
            // exist.
            database.execSQL("ALTER TABLE FreeSticker ADD COLUMN isHot INTEGER  NOT NULL DEFAULT 0");
        }
    };
    /**
     * Path from 2 to 4. It skips the bgColor and enName ALTERs that a version-2 file already has;
     * otherwise it matches 1To4. For a file at version 2 with a target of 4 or more, Room uses
     * this one instead of 2To3 followed by 3To4.
     */
    public static final Migration migration2To4 = new Migration(2, 4) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'PosterGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'PosterSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0) ");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0) ");
            // Placed after the FreeSticker CREATE on the line above for the same reason as in
            // 1To4.
            database.execSQL("ALTER TABLE FreeSticker ADD COLUMN isHot INTEGER  NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0");
        }
    };
    /**
     * A version-3 file already has the Free tables and the extra Sticker columns, so this only
     * creates the Poster tables and adds isHot to FreeSticker.
     */
    public static final Migration migration3To4 = new Migration(3, 4) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'PosterGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'PosterSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0) ");
            database.execSQL("ALTER TABLE FreeSticker ADD COLUMN isHot INTEGER  NOT NULL DEFAULT 0");
        }
    };

    /**
     * From version 4 on, each migration moves exactly one version. A version-4 file opened with
     * target 10 therefore runs 4To5 through 9To10 in that order.
     */
    public static final Migration migration4To5 = new Migration(4, 5) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'SplicingGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'splicingType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");
            // Unlike the Poster and Free sticker tables, SplicingSticker also carries isSvg, which
            // the ALTER below adds to Sticker as well.
            database.execSQL("CREATE TABLE IF NOT EXISTS 'SplicingSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'splicingType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0 ,'isSvg' INTEGER NOT NULL DEFAULT 0) ");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN isSvg INTEGER NOT NULL DEFAULT 0");
            // Existing groups get shopPosition 0.
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN shopPosition INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Creates four new tables and alters nothing, so it cannot fail on a column that already
     * exists. It can still fail in Room's schema check if a column list differs from its entity.
     */
    public static final Migration migration5To6 = new Migration(5, 6) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'CutoutBackgroundGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'cutoutBackgroundType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'CutoutBackground'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'cutoutBackgroundType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0 ,'cutoutGroupName' TEXT ,'isHot' INTEGER NOT NULL DEFAULT 0 ) ");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'CutoutStencilGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'cutoutStencilType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");
            // The longest column list here. Each name, type and NOT NULL flag must agree with what
            // Room expects for this table, or the check after migration throws.
            database.execSQL("CREATE TABLE IF NOT EXISTS 'CutoutStencil'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'needPay' INTEGER NOT NULL DEFAULT 0, 'cutoutStencilType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ,'downloadState' INTEGER NOT NULL DEFAULT 0 ,'cutoutGroupName' TEXT ,'cutoutThumbPath' TEXT,'cutoutThumbHigh' TEXT,'cutoutCoverPath' TEXT,'cutoutBackgroundPath' TEXT , 'cutoutX' INTEGER NOT NULL DEFAULT 0 ,'cutoutY' INTEGER NOT NULL DEFAULT 0,'isCutoutTransparent' INTEGER NOT NULL DEFAULT 0, 'isHot' INTEGER NOT NULL DEFAULT 0 ,'isBackgroundColor' INTEGER NOT NULL DEFAULT 0 , 'cutoutBackgroundColor' TEXT,'cutoutWidth' INTEGER NOT NULL DEFAULT 0,'cutoutHeight' INTEGER NOT NULL DEFAULT 0 ,'cutoutScale' INTEGER NOT NULL DEFAULT 0 ,'cutoutFilterName' TEXT ,'cutoutStrokePosition' INTEGER NOT NULL DEFAULT 0,'cutoutCoverLocalPath' TEXT, 'cutoutBackgroundLocalPath' TEXT , 'cutoutCoverName' TEXT , 'cutoutBackgroundName' TEXT ,'cutoutThumbName' TEXT , 'cutoutThumbLocalPath' TEXT,'isCutoutCenter' INTEGER NOT NULL DEFAULT 0,'cutoutStrokeColorPosition' INTEGER NOT NULL DEFAULT 0,'cutoutStrokeColor' TEXT,'cutoutRotate' INTEGER NOT NULL DEFAULT 0,'isCutoutShow' INTEGER NOT NULL DEFAULT 0) ");
        }
    };

    /**
     * The column is nullable TEXT, so existing CutoutBackground rows get NULL and no default is
     * needed.
     */
    public static final Migration migration6To7 = new Migration(6, 7) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE CutoutBackground ADD COLUMN thumbHigh TEXT");
        }
    };

    /**
     * Mosaic puts needPay after position, in a different column order from the other item tables.
     * Room compares columns by name, so the order here does not matter.
     */
    public static final Migration migration7To8 = new Migration(7, 8) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'MosaicGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'mosaicType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0,'bgColor' TEXT,  'enName' TEXT) ");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'Mosaic'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath'  TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'mosaicType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0  ,'needPay' INTEGER NOT NULL DEFAULT 0,'progress' INTEGER NOT NULL DEFAULT 0,'downloadState' INTEGER NOT NULL DEFAULT 0,  'isHot' INTEGER NOT NULL DEFAULT 0 , 'mosaicHeightThumb' TEXT,'mosaicId' INTEGER NOT NULL DEFAULT 0 ) ");
        }
    };

    /**
     * Both columns are NOT NULL, so existing backgrounds read 0 for width and height until
     * something writes real values.
     */
    public static final Migration migration8To9 = new Migration(8, 9) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE CutoutBackground ADD COLUMN width INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE CutoutBackground ADD COLUMN height INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Font adds shopPosition and fontName to the usual item columns; FontGroup follows the same
     * group layout as the other group tables.
     */
    public static final Migration migration9To10 = new Migration(9, 10) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'FontGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, 'needPay' INTEGER NOT NULL DEFAULT 0, 'fontType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0,'bgColor' TEXT,  'enName' TEXT) ");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'Font'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'fileName' TEXT, 'downloadPath'  TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, 'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT,  'fontType' INTEGER NOT NULL DEFAULT 0, 'position' INTEGER NOT NULL DEFAULT 0  ,'needPay' INTEGER NOT NULL DEFAULT 0,'progress' INTEGER NOT NULL DEFAULT 0,'downloadState' INTEGER NOT NULL DEFAULT 0,  'isHot' INTEGER NOT NULL DEFAULT 0 ,'shopPosition' INTEGER NOT NULL DEFAULT 0 , 'fontName' TEXT) ");
        }
    };

    /**
     * The context is reduced to the application context before it is stored or passed on, so an
     * Activity passed in is not held by the static fields.
     */
    public static StickerDatabase getInstance(Context context) {
        // Overwritten on every call, even when the instance already exists, so getDao always uses
        // the latest context given.
        appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new StickerDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the dao of this object's database. If database is null, it asks the shared instance
     * from getInstance(appContext) for its dao instead.
     */
    public CutoutDatabase getDao() {
        if (database != null) {
            return database.dao();
        }
        return getInstance(appContext).getDao();
    }

    /**
     * Opening is done eagerly. A SQLiteException or any other exception not handled below leads to
     * one more identical attempt, and a second failure leaves the constructor. An
     * IllegalStateException, which Room throws for a missing migration path or a schema that fails
     * its check, triggers a rebuild with destructive fallback.
     */
    public StickerDatabase(Context context) {
        try {
            createDatabase(context);
        } catch (SQLiteException e) {
            // A second try with the same settings, for a failure that may not repeat; if this call
            // throws as well, the exception propagates to the caller of getInstance.
            createDatabase(context);
        } catch (IllegalStateException e) {
            // Rebuild with relaxed migration settings
            RoomDatabase.Builder<DownLoadDatabase> builder = Room.databaseBuilder(context, DownLoadDatabase.class, "download-db");
            // Destructive fallback is the only difference from createDatabase; the file name and
            // migration list must match it so both builds open the same file the same way.
            builder.fallbackToDestructiveMigration();
            // With fallbackToDestructiveMigration, Room drops and recreates all tables when it
            // finds no migration path to the target version, losing the stored rows instead of
            // throwing.
            builder.addMigrations(migration1To2);
            builder.addMigrations(migration1To3);
            builder.addMigrations(migration2To3);
            builder.addMigrations(migration1To4);
            builder.addMigrations(migration2To4);
            builder.addMigrations(migration3To4);
            builder.addMigrations(migration4To5);
            builder.addMigrations(migration5To6);
            builder.addMigrations(migration6To7);
            builder.addMigrations(migration7To8);
            builder.addMigrations(migration8To9);
            builder.addMigrations(migration9To10);
            // build does not open the file on this branch; the first open happens on the version
            // line below, so a failure of this build's open leaves the constructor.
            this.database = (DownLoadDatabase)builder.build();
        } catch (Exception e) {
            // Any other exception gets one plain retry without the destructive fallback.
            createDatabase(context);
        }
        // Opens the writable database, or reuses the one already open, and reads its user_version.
        // After Room has finished opening, that is the schema version of the entity set.
        version = database.getOpenHelper().getWritableDatabase().getVersion();
    }

    /**
     * Builds the Room database with all twelve migrations and opens it at once. It is called from
     * the constructor, possibly twice, and each call replaces the database field with a newly
     * built one.
     */
    public void createDatabase(final Context context) {
        // The file name download-db must match the name used by the constructor's rebuild branch,
        // or the two paths would open different files.
        RoomDatabase.Builder<DownLoadDatabase> builder = Room.databaseBuilder(context, DownLoadDatabase.class, "download-db");
        // Registration order does not matter to Room, which looks each migration up by its start
        // and end versions. Two migrations with the same pair would clash, and each pair here is
        // distinct.
        builder.addMigrations(migration1To2);
        builder.addMigrations(migration1To3);
        builder.addMigrations(migration2To3);
        builder.addMigrations(migration1To4);
        builder.addMigrations(migration2To4);
        builder.addMigrations(migration3To4);
        builder.addMigrations(migration4To5);
        builder.addMigrations(migration5To6);
        builder.addMigrations(migration6To7);
        builder.addMigrations(migration7To8);
        builder.addMigrations(migration8To9);
        builder.addMigrations(migration9To10);
        this.database = (DownLoadDatabase)builder.build();
        // Room opens (and migrates) lazily: open here so that the constructor's catches see a failure.
        this.database.getOpenHelper().getWritableDatabase();
    }


}
