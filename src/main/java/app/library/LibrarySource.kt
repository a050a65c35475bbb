package app.library

import kotlinx.coroutines.CoroutineDispatcher

/** Where the library's rows come from: a query run on its own dispatcher, cancellable through the holder. */
interface LibrarySource {
    val dispatcher: CoroutineDispatcher

    suspend fun fetch(holder: ResultHolder): Outcome
}
