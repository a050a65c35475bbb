package flags

import androidx.lifecycle.MutableLiveData

/**
 * The in-place dialogs flag: on Android 14 and newer, with the flag on, Home's search, store, folder
 * and history entries open as dialogs over the list (the screens' partial-media-access mode)
 * instead of as separate activities. Unset reads as off.
 */
object FeatureFlagUtil {
    val partialAccessFlag = MutableLiveData<Boolean>()

    fun isPartialAccessFlagEnabled(): Boolean? = partialAccessFlag.value
}
