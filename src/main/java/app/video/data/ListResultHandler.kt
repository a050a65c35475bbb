package app.video.data

import androidx.lifecycle.E_2
import kotlin.jvm.internal.Ref
import app.library.FunctionRefDispatcher
import app.playback.util.MediaHelper

/**
 * Callback that republishes the current list through [MediaHelper.publishFilteredSnapshot].
 * Branch 0 first stores the incoming list, or an empty list for null, in [holder].
 */
class ListResultHandler(
    private val holder: Ref.ObjectRef<List<*>?>,
    private val dataSource: FunctionRefDispatcher,
    private val lifecycleOwner: E_2,
    private val branch: Int,
) : (List<*>?) -> Unit {
    override fun invoke(list: List<*>?) {
        when (branch) {
            0 -> {
                // A null list is stored as an empty list, so after this branch the holder never
                // holds null.
                holder.element = list ?: emptyList()
                MediaHelper.publishFilteredSnapshot(holder, dataSource, lifecycleOwner)
            }
            else -> {
                // Any other branch ignores the incoming list and republishes whatever the holder
                // already holds.
                MediaHelper.publishFilteredSnapshot(holder, dataSource, lifecycleOwner)
            }
        }
    }
}
