package state

import androidx.lifecycle.MutableLiveData

/** Whether the player is in picture-in-picture (set as it enters, cleared once it has left). */
object PipState {
    @JvmField val inPip = MutableLiveData(false)
}
