// Stand-in for the maker's native portrait segmenter (segment.ImageExporter): it uses the shared segmenter of
// com.fenvaro.media.grapher.seg and returns the subject of a bitmap on a transparent background.
package segment

import android.content.Context
import android.graphics.Bitmap
import com.fenvaro.media.grapher.GrapherNativeBridge
import com.fenvaro.media.grapher.seg.prepareSegmenter

class ImageExporter {
    var handle: Long? = null

    fun prepare(context: Context) {
        handle = prepareSegmenter(context)
    }

    fun segment(bitmap: Bitmap): Bitmap? = handle?.let { GrapherNativeBridge.segment(it, bitmap) }

    /** Segments with the open segmenter, opening one first when needed. */
    fun process(bitmap: Bitmap): Bitmap? {
        val openHandle = handle?.takeIf { GrapherNativeBridge.isPortraitSegOpen(it) } ?: GrapherNativeBridge.createPortraitSeg()
        handle = openHandle
        return GrapherNativeBridge.segment(openHandle, bitmap)
    }
}
