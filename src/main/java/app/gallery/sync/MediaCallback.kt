/*
 * Declares the callbacks a media operation uses to report its start and end.
 */
package app.gallery.sync

interface MediaCallback {
    fun onMediaStart()
    fun onMediaEnd()
}
