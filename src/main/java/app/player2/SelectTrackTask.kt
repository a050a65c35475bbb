package app.player2

import N6.a_2
import N6.b_2
import N6.g_2
import com.google.android.gms.tasks.Tasks
import java.util.ArrayList
import java.util.concurrent.ScheduledExecutorService
import widget.h1_2

/**
 * The constructor picks the behaviour. Kind 0 is posted to the main thread by
 * TrackController.seekTo and repeats its bounds logic there.
 */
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

    constructor(client: h1_2, index: Int, position: Long) {
        this.kind = 1
        this.target = client
        this.index = index
        this.position = position
    }

    override fun run() {
        when (kind) {
            0 -> {
                val controller = target as TrackController
                val size = (controller.itemsLiveData.d() as ArrayList<*>?)?.size ?: 0
                // An index outside the items falls back to item 0 with the same position. For
                // example, index 5 with 3 items selects item 0.
                if (index < size && index >= 0) {
                    if ((controller.itemsLiveData.d() as ArrayList<*>?) != null) {
                        controller.currentItem.l((controller.itemsLiveData.d() as ArrayList<*>)[index])
                    }
                    // With no player, only currentItem changes.
                    controller.player?.j1(position, index, false)
                } else {
                    if ((controller.itemsLiveData.d() as ArrayList<*>?) != null) {
                        controller.currentItem.l((controller.itemsLiveData.d() as ArrayList<*>)[0])
                    }
                    controller.player?.j1(position, 0, false)
                }
            }
            else -> {
                val client = target as h1_2
                val i = index
                val j = position

                // whenAllComplete finishes once both tasks finish, whether they succeed or fail.
                // The continuation then runs on client.f.
                synchronized(client) {
                    // Index 1 gives idx 0 and passes 3 to c. Index 3 gives idx 2 and passes 1.
                    val idx = i - 1
                    val task1 = (client.c as g_2).c(3 - idx)
                    val task2 = (client.d as b_2).b()

                    Tasks.whenAllComplete(task1, task2).continueWithTask(
                        client.f as ScheduledExecutorService,
                        a_2(client, task1, task2, j, idx)
                    )
                }
            }
        }
    }
}
