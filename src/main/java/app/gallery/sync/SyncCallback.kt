/*
 * Declares the callbacks for sync start, progress and end.
 */
package app.gallery.sync

interface SyncCallback {
    fun onSyncStart()
    fun onSyncProgress()
    fun onSyncEnd()
}
