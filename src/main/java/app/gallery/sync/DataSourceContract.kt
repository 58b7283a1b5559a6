package app.gallery.sync

import app.gallery.model.MediaItem

/** The gallery's data source as its helpers see it. */
interface DataSourceContract {
    /** The MediaStore changed: bring the database and the memory cache up to date. */
    fun requestSync()

    /** GeoProcessor stored new places for these items. */
    fun onLocationsUpdated(items: List<MediaItem>)
}
