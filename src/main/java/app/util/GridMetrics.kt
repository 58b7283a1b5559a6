/*
 * Derives grid sizes for a span count from the device display, read from system resources, and
 * checks span counts against fixed or overridden bounds. sizeOverrides maps one integer to another
 * and is read by both resolveMappedValue and isSpanCountValid. itemSpacing feeds into the column
 * width.
 */
package app.util

import android.content.res.Configuration
import android.content.res.Resources

object GridMetrics {
    @JvmField
    val sizeOverrides: LinkedHashMap<Int, Int> = LinkedHashMap()

    @JvmField
    var itemSpacing: Int = 0

    @JvmStatic
    fun computeTileSize(spanCount: Int, orientation: Int): Int {
        val screenDimension1 =
            if (orientation == Configuration.ORIENTATION_PORTRAIT) Math.min(
                Resources.getSystem().displayMetrics.widthPixels,
                Resources.getSystem().displayMetrics.heightPixels
            )
            else Math.max(
                Resources.getSystem().displayMetrics.widthPixels,
                Resources.getSystem().displayMetrics.heightPixels
            )
        val screenDimension2 =
            if (orientation == Configuration.ORIENTATION_PORTRAIT) Math.max(
                Resources.getSystem().displayMetrics.widthPixels,
                Resources.getSystem().displayMetrics.heightPixels
            )
            else Math.min(
                Resources.getSystem().displayMetrics.widthPixels,
                Resources.getSystem().displayMetrics.heightPixels
            )
        // Each side is divided by spanCount before multiplying, with integer division: sides 1080
        // and 2400 with 3 spans give 360 * 800 = 288000.
        return screenDimension1 / spanCount * (screenDimension2 / spanCount)
    }

    @JvmStatic
    fun computeColumnWidth(spanCount: Int, orientation: Int): Int {
        val screenDimension =
            if (orientation == Configuration.ORIENTATION_PORTRAIT) Math.max(
                Resources.getSystem().displayMetrics.widthPixels,
                Resources.getSystem().displayMetrics.heightPixels
            )
            else Math.min(
                Resources.getSystem().displayMetrics.widthPixels,
                Resources.getSystem().displayMetrics.heightPixels
            )
        // The gaps between spans are removed before dividing: a side of 2000, spacing 10 and 3
        // spans give (2000 - 20) / 3 = 660.
        return (screenDimension - itemSpacing * (spanCount - 1)) / spanCount
    }

    @JvmStatic
    fun resolveMappedValue(value: Int): Int =
        sizeOverrides.get(value) ?: value

    @JvmStatic
    fun isSpanCountValid(spanCount: Int, mode: Int): Boolean =
        if (mode == 0) {
            // Mode 0 accepts span counts 2 through 8.
            2 <= spanCount && spanCount < 9
        } else {
            // Other modes take their bounds from the overrides for 2 and 8, and reject every count
            // while either one is missing.
            val minSpan = sizeOverrides.get(2)
            val maxSpan = sizeOverrides.get(8)
            if (minSpan != null && maxSpan != null) {
                minSpan <= spanCount && spanCount <= maxSpan
            } else {
                false
            }
        }
}
