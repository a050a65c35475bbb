package app.player2

// Decompiled Google Play services internals (a task continuation) that R8 merged into
// SelectTrackTask as kind 1; moved here verbatim. Stays excluded.
import N6.a_2
import N6.b_2
import N6.g_2
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ScheduledExecutorService
import widget.h1_2

class SelectTrackTaskSdkInternals : Runnable {
    val kind: Int
    val index: Int
    val position: Long
    val target: Any

    constructor(client: h1_2, index: Int, position: Long) {
        this.kind = 1
        this.target = client
        this.index = index
        this.position = position
    }

    override fun run() {
        when (kind) {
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
