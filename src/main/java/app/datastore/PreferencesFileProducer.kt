package app.datastore

import android.content.Context
import java.io.File

/**
 * Returns the file backing the preference store:
 * "datastore/<name>.preferences_pb" in the application's files directory.
 */
class PreferencesFileProducer(
    private val context: Context,
    private val holder: DataStoreHolder
) : () -> File {

    override fun invoke(): File {
        val name = holder.name
        // Built from the application context, so the path does not depend on the caller's
        // component.
        return File(context.applicationContext.filesDir, "datastore/${name}.preferences_pb")
    }
}
