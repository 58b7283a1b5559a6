package com.fenvaro.lib.photos.download.data;

import androidx.room.RoomDatabase;

import app.sticker.db.CutoutDatabase;

/**
 * The resource database "download-db" (version 10): the catalogue of stickers, backgrounds, stencils,
 * mosaics and fonts with their download state. Room.databaseBuilder finds DownLoadDatabase_Impl by name.
 */
public abstract class DownLoadDatabase extends RoomDatabase {
    public abstract CutoutDatabase dao();
}
