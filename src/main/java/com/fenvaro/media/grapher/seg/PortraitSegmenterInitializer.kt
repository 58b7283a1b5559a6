/*
 * Runs as an App Startup initializer with no dependencies. It starts segmenter preparation on a
 * Default-dispatcher coroutine, so create returns without waiting.
 */
package com.fenvaro.media.grapher.seg

import android.content.Context
import androidx.startup.Initializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PortraitSegmenterInitializer : Initializer<Unit?> {

    override fun dependencies(): List<Class<out Initializer<*>?>> {
        return emptyList()
    }

    override fun create(context: Context) {
        CoroutineScope(Dispatchers.Default).launch {
            prepareSegmenter(context)
        }
    }
}
