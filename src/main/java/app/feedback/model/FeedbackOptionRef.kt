/*
 * Identifies a selectable feedback option by an optional resource name and a required title, with
 * an optional hint given as a resource name or as text. The four strings are parcelled in
 * declaration order.
 */
package app.feedback.model

import android.os.Parcel
import android.os.Parcelable

data class FeedbackOptionRef(
    val resName: String?,
    val title: String,
    val hintResName: String?,
    val hintText: String?,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(resName)
        out.writeString(title)
        out.writeString(hintResName)
        out.writeString(hintText)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackOptionRef> = object : Parcelable.Creator<FeedbackOptionRef> {
            // Only title is asserted non-null; the other three may read back as null.
            override fun createFromParcel(parcel: Parcel): FeedbackOptionRef =
                FeedbackOptionRef(parcel.readString(), parcel.readString()!!, parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<FeedbackOptionRef?> = arrayOfNulls(size)
        }
    }
}
