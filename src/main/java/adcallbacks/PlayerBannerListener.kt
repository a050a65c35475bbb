package adcallbacks

/** The player's rectangle-banner listener: MultiDelegate built with the PlayerActivity. */
typealias PlayerBannerListener = app.wrapper.MultiDelegate
