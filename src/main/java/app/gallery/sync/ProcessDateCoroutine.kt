/*
 * Runs six syncers at once inside one coroutine scope and returns only when all six have finished.
 * Image syncers and video syncers each read the same shared list.
 */
package app.gallery.sync

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// Rebuilds the year, month and day groupings of images and videos in parallel.
suspend fun DataSourceSync.processDate() = coroutineScope {
    val imageYearSync = async { imageYearSyncer.sync(imageItems) }
    val imageMonthSync = async { imageMonthSyncer.sync(imageItems) }
    val imageDaySync = async { imageDaySyncer.sync(imageItems) }
    val videoYearSync = async { videoYearSyncer.sync(videoItems) }
    val videoMonthSync = async { videoMonthSyncer.sync(videoItems) }
    val videoDaySync = async { videoDaySyncer.sync(videoItems) }
    // If any child fails, coroutineScope cancels the others and rethrows, whether the handle is
    // joined or awaited.
    imageYearSync.join()
    imageMonthSync.await(); imageDaySync.await(); videoYearSync.await(); videoMonthSync.await(); videoDaySync.await()
}
