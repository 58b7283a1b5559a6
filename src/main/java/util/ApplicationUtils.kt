/*
 * Casts a context's application context to Application, giving null otherwise.
 */
package util

import android.app.Application
import android.content.Context

object ApplicationUtils {
    fun getApplication(context: Context): Application? = context.applicationContext as? Application
}
