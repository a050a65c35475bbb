package adcallbacks

import ads.AdLoadListener
import ads.AdNetwork

/**
 * Callbacks of a full-screen (interstitial) ad: its load, as for every ad, plus its showing.
 */
interface AdShowCallback : AdLoadListener {
    /** The ad is on screen. */
    fun onAdShown(network: AdNetwork)

    /** The ad could not be shown; [reason] is the network's message or a short code. */
    fun onAdShowFailed(network: AdNetwork, reason: String)

    /** The user closed the ad. */
    fun onAdClosed()
}
