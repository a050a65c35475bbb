/*
 * Rebuilds VideoMetaData from a Parcel and makes typed arrays for the Parcelable framework. A null
 * title or path read from the parcel becomes an empty string.
 */
package app.media.tracks

import android.os.Parcel
import android.os.Parcelable

class VideoMetaDataCreator : Parcelable.Creator<VideoMetaData> {
    override fun createFromParcel(source: Parcel): VideoMetaData {
        // Fields are read in the order writeToParcel wrote them.
        return VideoMetaData(
            videoId = source.readInt(),
            title = source.readString() ?: "",
            path = source.readString() ?: "",
            duration = source.readLong(),
            size = source.readLong()
        )
    }

    /**
     * Returns an array of the requested length, filled with nulls.
     */
    override fun newArray(size: Int): Array<VideoMetaData?> {
        return arrayOfNulls(size)
    }
}
