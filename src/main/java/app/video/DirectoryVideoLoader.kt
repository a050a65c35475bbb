/*
 * Puts the videos of all given folders, in folder order, into one list of Uris built from each
 * file path, and posts that list to the view model's videos stream.
 */
package app.video

import android.content.Context
import android.net.Uri
import app.model.FolderCacheEntry
import app.model.MediaItem
import app.media4.VideoUtils
import java.io.File

/**
 * Worker that loads the videos of the given directories.
 */
internal class DirectoryVideoLoader(
    private val folders: ArrayList<FolderCacheEntry>,
    private val context: Context,
    private val viewModel: DirectoryListViewModel
) {
    suspend fun load() {
        val dataSet = ArrayList<Uri>()
        for (folder in folders) {
            folder.videos.forEach { videoItem: MediaItem ->
                dataSet.add(VideoUtils.uriForFile(context, File(videoItem.path)))
            }
        }
        // postValue can be called off the main thread; an empty folder list still posts an empty
        // list.
        viewModel.videos.postValue(dataSet)
    }

}
