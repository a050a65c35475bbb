/*
 * Holds topics as a list but compares them as sets, so equals and hashCode ignore order.
 */
package app.topics

import java.util.HashSet
import java.util.Objects

/**
 * A class to hold the topics fetched from the on-device system service.
 */
class TopicsSet(val topics: List<TopicData>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TopicsSet) {
            return false
        }
        val otherTopics = other.topics
        // Sets drop duplicates, so [a, a, b] and [a, b, b] still compare equal.
        return topics.size == otherTopics.size && HashSet(topics) == HashSet(otherTopics)
    }

    override fun hashCode(): Int {
        return Objects.hash(HashSet(topics))
    }

    override fun toString(): String {
        return "Topics=$topics"
    }
}
