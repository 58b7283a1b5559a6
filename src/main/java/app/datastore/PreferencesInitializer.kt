/*
 * Supplies the preference store's migrations; the list is always empty, so no data is migrated
 * when the store opens.
 */
package app.datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.Preferences

/**
 * Produces no migrations for the preference store.
 */
object PreferencesInitializer : (Context) -> List<DataMigration<Preferences>> {
    override fun invoke(context: Context): List<DataMigration<Preferences>> =
        emptyList()
}
