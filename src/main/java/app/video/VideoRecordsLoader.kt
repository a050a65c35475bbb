package app.video

import android.support.v4.media.session.PrefsHolder
import entity.VideoRecord as VideoRecordModel
import app.video.data.VideoFileRemover

/**
 * Background worker that builds video records from the loaded videos and stores them in the database.
 */
internal class VideoRecordsLoader(
    private val viewModel: RecordsViewModel
) {
    suspend fun load() {
        val records: ArrayList<VideoRecordModel> = arrayListOf()

        // A null collection counts as empty, so nothing is inserted and the flag below is still
        // set.
        for (video in VideoFileRemover.database?.videos.orEmpty()) {
            records.add(
                VideoRecordModel(video.title, video.size, video.duration, 0L, 1)
            )
        }
        // Every record is inserted in a single call.
        viewModel.records.insertAll(records)
        // Set only after insertAll returns; if the insert throws, the flag stays unset.
        PrefsHolder.store.putBoolean("video_records_table_populated", true)
    }
}
