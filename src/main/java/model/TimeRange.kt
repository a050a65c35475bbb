package model

/** A stretch of a video, in whole seconds from [start] to [end]; a single point has start == end. */
data class TimeRange(val start: Long, val end: Long)
