/*
 * Keeps one process-wide theme state: the saved theme mode, read once from preferences, and a weak
 * reference to the latest context. isDarkMode uses that context to check the system night mode.
 */
package app.theme

import android.content.Context
import android.content.res.Configuration
import prefs.AppPreferences
import java.lang.ref.WeakReference

class ThemeManager {
    var themeMode: Int = 0

    var contextRef: WeakReference<Context>? = null

    /**
     * Dark when the theme is forced on (1), or when it follows the system (-1)
     * and the system is in night mode.
     */
    val isDarkMode: Boolean
        @JvmName("isDarkMode") get() {
            val context = contextRef?.get()
            // If the context has been collected, the mask stays 0, so mode -1 reports light.
            val nightMask = if (context != null) {
                context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            } else {
                0
            }
            return themeMode == 1 || (themeMode == -1 && nightMask == Configuration.UI_MODE_NIGHT_YES)
        }

    companion object {
        var instance: ThemeManager? = null

        @JvmStatic
        fun getInstance(context: Context): ThemeManager {
            // An existing instance keeps the mode it first read; only its context is replaced.
            return instance?.also { it.contextRef = WeakReference(context) }
                ?: ThemeManager().apply {
                    themeMode = AppPreferences.getInstance(context).preferences.getInt("key_theme", -1)
                    contextRef = WeakReference(context)
                    instance = this
                }
        }
    }
}
