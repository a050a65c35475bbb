package app.video.data

import androidx.lifecycle.MediatorLiveData
import kotlin.jvm.internal.Ref
import app.model.MediaItem
import app.playback.util.MediaHelper

/**
 * Callback that republishes the current list through [MediaHelper.publishFilteredSnapshot].
 * Branch 0 first stores the incoming list, or an empty list for null, in [holder].
 */
class ListResultHandler(
    private val holder: Ref.ObjectRef<List<String>?>,
    private val dataSource: () -> Boolean,
    private val lifecycleOwner: MediatorLiveData<List<MediaItem>>,
    private val branch: Int,
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(list: Any?) {
        when (branch) {
            0 -> {
                // A null list is stored as an empty list, so after this branch the holder never
                // holds null.
                holder.element = list as List<String>? ?: emptyList()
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
