package com.fenvaro.photos.gallery.data.db

import androidx.room.RoomDatabase
import h6.LocationStore

/**
 * Room generates the implementation. The DAO for this database is LocationStore.
 */
abstract class AppMediaDatabase : RoomDatabase() {

    abstract fun getMediaDao(): LocationStore
}
