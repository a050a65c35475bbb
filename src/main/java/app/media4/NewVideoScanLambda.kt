/*
 * Runs scanItems on the service's scope, suspends until it finishes, and leaves the result in
 * resultRef for the caller.
 */
package app.media4

import com.lantarix.pivideoplayer.utils.NewVideoJobService
import data.VideoRepository
import kotlinx.coroutines.async
import kotlin.jvm.internal.Ref

internal class NewVideoScanLambda(
    private val service: NewVideoJobService,
    private val resultRef: Ref.ObjectRef<Any?>,
    private val repository: VideoRepository,
    private val items: List<*>
) {
    /**
     * If scanItems throws, await rethrows and resultRef keeps its previous value.
     */
    suspend fun run() {
        val deferred = service.scope.async { scanItems(repository, items) }
        resultRef.element = deferred.await()
    }
}
