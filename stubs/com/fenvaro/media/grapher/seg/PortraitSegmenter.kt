// Stand-in for the maker's native portrait segmentation warm-up (com.fenvaro.media.grapher.seg): prepareSegmenter
// opens the shared segmenter once, so that the first cutout need not wait for it.
package com.fenvaro.media.grapher.seg

import android.content.Context
import com.fenvaro.media.grapher.GrapherNativeBridge

/** The shared segmenter's handle; 0 until it is first prepared. */
@Volatile
var portraitSegHandle = 0L

fun prepareSegmenter(context: Context): Long = synchronized(GrapherNativeBridge) {
    if (!GrapherNativeBridge.isPortraitSegOpen(portraitSegHandle)) {
        portraitSegHandle = GrapherNativeBridge.createPortraitSeg()
    }
    portraitSegHandle
}
