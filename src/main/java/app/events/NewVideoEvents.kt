package app.events

import observing.ObservableItem

/** Tells the video rows when the set of played videos changed, so their "new" marks follow it. */
object NewVideoEvents {
    val observable = ObservableItem()
}
