/*
 * Queries the Android Topics API and turns its response into a TopicsSet. getTopics hands the
 * provider to fetchTopics, which asks the overridable buildRequest for the platform request. It
 * then suspends until TopicsManager answers through OutcomeReceiverAdapter and copies each
 * returned topic into a TopicData.
 */
package app.topics

import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.TopicsManager
import app.player.events.GetTopicsRequestBuilders
import app.sdk.OutcomeReceiverAdapter
import java.util.ArrayList
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Fetches topics from topics api.
 */
abstract class TopicsProvider(val topicsManager: TopicsManager) {
    /**
     * The default request holds only what prepareBuilder sets; subclasses override this to add
     * options.
     */
    open fun buildRequest(request: TopicsRequest): android.adservices.topics.GetTopicsRequest {
        return GetTopicsRequestBuilders.prepareBuilder(GetTopicsRequestBuilders.newBuilder())
            .build()
    }

    /**
     * Performs an asynchronous topics query and returns the results.
     */
    suspend fun getTopics(
        request: TopicsRequest
    ): TopicsSet {
        return fetchTopics(this, request)
    }

    companion object {
        /**
         * The executor { it.run() } runs the result callback inline on whatever thread delivers
         * it.
         */
        public suspend fun fetchTopics(
            provider: TopicsProvider,
            request: TopicsRequest
        ): TopicsSet {
            //  Build GetTopicsRequest from the request
            val topicsRequest: android.adservices.topics.GetTopicsRequest =
                provider.buildRequest(request)

            // Call Topics API
            val getTopicsResponse: GetTopicsResponse =
                suspendCancellableCoroutine { continuation ->
                    provider.topicsManager.getTopics(
                        topicsRequest, { it.run() }, OutcomeReceiverAdapter(continuation)
                    )
                }
            // Topics keep the response's order, and an empty response yields an empty TopicsSet.
            val topicData: MutableList<TopicData> = ArrayList()
            for (topic in getTopicsResponse.topics) {
                topicData.add(
                    TopicData(
                        topic.taxonomyVersion, topic.modelVersion,
                        topic.topicId
                    )
                )
            }
            return TopicsSet(topicData)
        }
    }

}
