package app.state

import androidx.lifecycle.MutableLiveData

/** Set while background play may not be used for a tap, whatever the preference says; unset reads as not blocked. */
object BackgroundPlayGuard {
    val blocked = MutableLiveData<Boolean>()
}
