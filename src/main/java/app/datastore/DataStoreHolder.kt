package app.datastore

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

/**
 * Holds the name, migrations producer, scope and lock of the
 * "portrait-settings" preference store.
 */
class DataStoreHolder(
    val migrationsProducer: (Context) -> List<DataMigration<Preferences>>,
    val scope: CoroutineScope
) {
    val lock: Any = Any()

    val name: String = "portrait-settings"

    /**
     * Volatile so a store written on one thread is seen by reads on other threads.
     */
    @Volatile
    var dataStore: DataStore<Preferences>? = null
}
