/*
 * Carries one video's id, duration, size, title and path, and makes it Parcelable. writeToParcel
 * writes the fields as id, title, path, duration, size. The companion CREATOR, a
 * VideoMetaDataCreator, reads them back in that same order, so changing one side means changing
 * the other.
 */
package app.media.tracks

import android.os.Parcel
import android.os.Parcelable

data class VideoMetaData(
    val videoId: Int,
    val duration: Long,
    val size: Long,
    val title: String,
    val path: String
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * This order differs from the constructor order, and it is the order the creator reads in.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with (dest) {
        writeInt(videoId)
        writeString(title)
        writeString(path)
        writeLong(duration)
        writeLong(size)
    }

    // Hashes the fields in the order id, title, path, duration, size.
    override fun hashCode(): Int {
        // equals comes from the data class and compares these same five fields, so equal objects
        // always get equal hashes.
        var result = videoId
        result = 31 * result + title.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + size.hashCode()
        return result
    }

    override fun toString(): String =
        "VideoMetaData(_id=$videoId, title=$title, path=$path, duration=$duration, size=$size)"

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<VideoMetaData> = VideoMetaDataCreator()
    }
}
