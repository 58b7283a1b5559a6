/*
 * Opens the file named after the package plus "_preferences", the one the platform's default
 * preferences use.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

/** The app's default SharedPreferences (theme, screen flip...). */
class AppPreferences(context: Context) {
    val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    companion object {
        @Volatile
        private var instance: AppPreferences? = null

        // Checked again under the lock; keeping the application context holds no activity alive.
        @JvmStatic
        fun getInstance(context: Context): AppPreferences =
            instance ?: synchronized(this) { instance ?: AppPreferences(context.applicationContext).also { instance = it } }
    }
}
