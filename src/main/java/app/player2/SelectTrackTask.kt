/*
 * Carries a seek request to a TrackController as a Runnable, so it can run later on the main
 * thread, where TrackController.seekTo posts it when called from another thread. Its body repeats
 * that method's main-thread branch: update currentItem from the playlist, then seek the player.
 */
package app.player2

import java.util.ArrayList

class SelectTrackTask : Runnable {
    val kind: Int
    val index: Int
    val position: Long
    val target: Any

    constructor(index: Int, controller: TrackController, position: Long) {
        this.kind = 0
        this.index = index
        this.target = controller
        this.position = position
    }

    override fun run() {
        when (kind) {
            0 -> {
                val controller = target as TrackController
                val size = (controller.itemsLiveData.value as ArrayList<*>?)?.size ?: 0
                if (index < size && index >= 0) {
                    if ((controller.itemsLiveData.value as ArrayList<*>?) != null) {
                        controller.currentItem.setValue((controller.itemsLiveData.value as ArrayList<*>)[index])
                    }
                    controller.player?.seekTo(index, position)
                } else {
                    if ((controller.itemsLiveData.value as ArrayList<*>?) != null) {
                        controller.currentItem.setValue((controller.itemsLiveData.value as ArrayList<*>)[0])
                    }
                    controller.player?.seekTo(0, position)
                }
            }
        }
    }
}
