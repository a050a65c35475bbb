package sdk

import android.app.job.JobInfo
import android.provider.MediaStore

/** MediaStore URIs the new-video job listens to. */
object SdkMediaUris {
    /** Any change to, or under, the external video collection. */
    fun triggerContentUri(): JobInfo.TriggerContentUri =
        JobInfo.TriggerContentUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS)
}
