package factories

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The one factory of the list screens' view models, each built on the Application. [kind] names
 * the screen asking: 0 folders, 1 home records, 2 search, 3 videos.
 */
class RecordsViewModelFactory(val application: Application, val kind: Int) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(Application::class.java).newInstance(application)
}
