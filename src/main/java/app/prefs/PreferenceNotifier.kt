package app.prefs

import observing.ObservableItem

/** Tells the video lists that the stored sort key or order changed, so they sort again. */
object PreferenceNotifier : ObservableItem()
