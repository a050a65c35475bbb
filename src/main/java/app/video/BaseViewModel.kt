/*
 * Gives subclasses a coroutine scope on the IO dispatcher, bound to one Job that onCleared cancels
 * so running work stops with the view model.
 */
package app.video

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    private val jobScope = Job()

    val ioScope = CoroutineScope(Dispatchers.IO + jobScope)

    override fun onCleared() {
        jobScope.cancel(null)
    }
}
