package app.datastore

import android.content.Context
import androidx.datastore.core.DataMigration as Migration
import androidx.datastore.preferences.core.Preferences as StoredPreferences

/**
 * Produces no migrations for the preference store.
 */
object PreferencesInitializer : (Context) -> List<Migration<StoredPreferences>> {
    /**
     * Ignores the context; every caller gets an empty list.
     */
    override fun invoke(context: Context): List<Migration<StoredPreferences>> =
        emptyList()
}
