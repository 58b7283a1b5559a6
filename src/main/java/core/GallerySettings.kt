package core

import android.content.res.Resources
import app.util.GridMetrics

/**
 * Created once with the first media grid: fills GridMetrics' landscape column counts, one for each
 * portrait count 2..8, in the ratio of the screen's long side to its short side.
 */
class GallerySettings {
    init {
        val metrics = Resources.getSystem().displayMetrics
        val ratio = Math.max(metrics.widthPixels, metrics.heightPixels).toFloat() /
            Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels))
        for (count in 2..8) {
            GridMetrics.sizeOverrides[count] = Math.round(count * ratio)
        }
    }

    companion object {
        var instance: GallerySettings? = null
    }
}
