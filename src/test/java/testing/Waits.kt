package testing

import android.content.Context
import android.os.Looper
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper, pausing pauseMillis between rounds, until the condition holds: false if it still fails after 300 rounds. */
fun idleUntil(pauseMillis: Long, until: () -> Boolean): Boolean {
    for (i in 0 until 300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (until()) return true
        Thread.sleep(pauseMillis)
    }
    return false
}

/** Lets the main looper's clock run until the condition holds; fails after timeoutMillis. */
fun waitUntil(timeoutMillis: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }
}

/** Lets the work named or tagged so run, as it does once the network is there. */
fun runWork(context: Context, name: String) {
    val manager = WorkManager.getInstance(context)
    val work = manager.getWorkInfosForUniqueWork(name).get().ifEmpty { manager.getWorkInfosByTag(name).get() }
    WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(work[0].id)
}
