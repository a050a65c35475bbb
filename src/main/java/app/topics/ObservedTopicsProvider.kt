/*
 * A TopicsProvider whose kind picks how the request is built: kind 1 adds the caller's
 * record-observation flag, and every other kind uses the base request.
 */
package app.topics

import android.adservices.topics.TopicsManager
import app.player.events.GetTopicsRequestBuilders

class ObservedTopicsProvider(topicsManager: TopicsManager, val kind: Int) : TopicsProvider(topicsManager) {
    override fun buildRequest(request: TopicsRequest): android.adservices.topics.GetTopicsRequest {
        return when (kind) {
            // The inherited buildRequest never passes shouldRecordObservation on, so only this
            // branch copies it.
            1 -> GetTopicsRequestBuilders.prepareBuilder(GetTopicsRequestBuilders.newBuilder())
                .setShouldRecordObservation(request.shouldRecordObservation)
                .build()

            else -> super.buildRequest(request)
        }
    }
}
