/*
 * Room database type that hands out a LocationStore through getMediaDao.
 */
package com.fenvaro.photos.gallery.data.db

import androidx.room.RoomDatabase
import app.gallery.db.LocationStore

abstract class AppMediaDatabase : RoomDatabase() {

    abstract fun getMediaDao(): LocationStore
}
