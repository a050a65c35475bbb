package launchstate

/** A launch waiting for the next activity resume to tell its intent source. */
class PendingLaunch {
    var launchType: String = "unknown"
    var durationMillis: Long? = null
    var startCount: Int = 0
}
