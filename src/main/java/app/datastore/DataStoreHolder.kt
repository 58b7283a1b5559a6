package app.datastore

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import androidx.datastore.core.DataMigration as Migration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences as StoredPreferences

/**
 * Holds the name, migrations producer, scope and lock of the
 * "portrait-settings" preference store.
 */
class DataStoreHolder(
    val migrationsProducer: (Context) -> List<Migration<StoredPreferences>>,
    val scope: CoroutineScope
) {
    val lock: Any = Any()

    val name: String = "portrait-settings"

    /**
     * Volatile so a store written on one thread is seen by reads on other threads.
     */
    @Volatile
    var dataStore: DataStore<StoredPreferences>? = null
}
