package a7

import android.app.Activity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Colours the status and navigation bars with color, their icons light on a dark screen (isDark) and
 * dark otherwise; with drawBehind the content is laid out under the bars.
 */
fun setupStatusBarAndNavigationBar(activity: Activity, isDark: Boolean, color: Int, drawBehind: Boolean) {
    val window = activity.window
    window.statusBarColor = color
    window.navigationBarColor = color
    WindowCompat.setDecorFitsSystemWindows(window, !drawBehind)
    val controller = WindowInsetsControllerCompat(window, window.decorView)
    controller.isAppearanceLightStatusBars = !isDark
    controller.isAppearanceLightNavigationBars = !isDark
}
