package ads

/** The ad network that served, or failed to serve, an ad. */
enum class AdNetwork {
    ADMOB,
    APPLOVIN,
    UNKNOWN
}
