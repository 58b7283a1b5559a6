/*
 * Creates the androidx.startup InitializationProvider as the system does at app start, then polls
 * the top-level portraitSegHandle for up to five seconds and expects a startup initializer to have
 * set it to a nonzero value.
 */
package com.fenvaro.media.grapher.seg

import androidx.startup.InitializationProvider
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PortraitSegmenterInitializerTest {
    @Test
    fun appStartWarmsThePortraitSegmenter() {
        // The manifest's startup provider, created as the system does at app start.
        Robolectric.buildContentProvider(InitializationProvider::class.java).create()
        val end = System.currentTimeMillis() + 5000
        while (portraitSegHandle == 0L && System.currentTimeMillis() < end) Thread.sleep(10)
        assertNotEquals(0L, portraitSegHandle)
    }
}
