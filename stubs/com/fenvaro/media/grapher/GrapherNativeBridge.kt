// Stand-in for the maker's native portrait segmentation (JNI, com.fenvaro.media.grapher). A handle names an open
// segmenter. The segmentation takes the mean colour of the image's border as the background: pixels that differ
// from it are the subject and stay, the others become transparent.
package com.fenvaro.media.grapher

import android.graphics.Bitmap
import android.graphics.Color

object GrapherNativeBridge {
    private const val THRESHOLD = 60
    private val openHandles = HashSet<Long>()
    private var nextHandle = 1L

    fun createPortraitSeg(): Long = synchronized(openHandles) { nextHandle++.also { openHandles.add(it) } }

    fun isPortraitSegOpen(handle: Long): Boolean = synchronized(openHandles) { handle in openHandles }

    fun releasePortraitSeg(handle: Long) {
        synchronized(openHandles) { openHandles.remove(handle) }
    }

    /** The subject of bitmap on a transparent background, or null when the handle is not open. */
    fun segment(handle: Long, bitmap: Bitmap): Bitmap? {
        if (!isPortraitSegOpen(handle)) return null
        val source = if (bitmap.config == Bitmap.Config.HARDWARE) bitmap.copy(Bitmap.Config.ARGB_8888, false) else bitmap
        val w = source.width
        val h = source.height
        val pixels = IntArray(w * h)
        source.getPixels(pixels, 0, w, 0, 0, w, h)
        var red = 0L
        var green = 0L
        var blue = 0L
        var count = 0
        for (y in 0 until h) {
            for (x in 0 until w) {
                if (x != 0 && y != 0 && x != w - 1 && y != h - 1) continue
                val p = pixels[y * w + x]
                red += Color.red(p); green += Color.green(p); blue += Color.blue(p); count++
            }
        }
        val r = (red / count).toInt()
        val g = (green / count).toInt()
        val b = (blue / count).toInt()
        for (i in pixels.indices) {
            val p = pixels[i]
            val d = Math.abs(Color.red(p) - r) + Math.abs(Color.green(p) - g) + Math.abs(Color.blue(p) - b)
            pixels[i] = if (d > THRESHOLD) p or 0xFF000000.toInt() else Color.TRANSPARENT
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }
}
