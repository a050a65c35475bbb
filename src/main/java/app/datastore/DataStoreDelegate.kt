/*
 * Lazily builds a single PreferenceStore per delegate instance and hands it out through Kotlin
 * property delegation on a Context. The first read takes the application context, runs
 * produceMigrations on it and wires FileProducer, MigrationCallback and one MigrationTask into a
 * DataStoreCore wrapped by PreferenceStore. Later reads return the cached store.
 */
package app.datastore

import android.content.Context
import app.callback.MigrationCallback
import app.core.FileProducer
import app.datastore.core.DataStoreCore
import app.datastore.core.MigrationTask
import app.datastore.wrapper.PreferenceStore
import app.diagnostics.MultiCallbackAdapter
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KProperty

class DataStoreDelegate(
    val name: String,
    val serializer: MultiCallbackAdapter,
    val produceMigrations: (Context) -> List<Any>,
    val scope: CoroutineScope,
) {
    val lock = Any()

    @Volatile
    var cachedDataStore: PreferenceStore? = null

    operator fun getValue(thisRef: Context, property: KProperty<*>): PreferenceStore {
        // Double-checked locking: the volatile field is read without the lock, then checked again
        // inside it, so two racing first reads cannot build two stores.
        return cachedDataStore ?: synchronized(lock) {
            if (cachedDataStore == null) {
                // The application context is used rather than thisRef, so the store does not hold
                // on to whichever Context first read it.
                val applicationContext = thisRef.applicationContext
                val serializerRef = serializer
                val migrations = produceMigrations.invoke(applicationContext)
                val scopeRef = scope

                val producer = FileProducer(applicationContext, 8, this)
                val produceFile = MigrationCallback(producer, 6)
                val initTasks = listOf(MigrationTask(migrations, null))

                cachedDataStore = PreferenceStore(
                    DataStoreCore(
                        produceFile,
                        initTasks,
                        serializerRef,
                        scopeRef,
                    )
                )
            }
            cachedDataStore!!
        }
    }
}
