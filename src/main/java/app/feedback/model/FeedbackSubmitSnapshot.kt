/*
 * Captures what is submitted: source, a required category, an optional suboption, the message text
 * and a hasMessage flag. These are parcelled in a fixed order that createFromParcel mirrors.
 */
package app.feedback.model

import android.os.Parcel
import android.os.Parcelable

data class FeedbackSubmitSnapshot(
    val source: String,
    val category: FeedbackOptionRef,
    val suboption: FeedbackOptionRef?,
    val message: String,
    val hasMessage: Boolean,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(source)
        // category is written with no presence marker because it is non-null, unlike suboption,
        // which gets a 0 or 1 int first.
        category.writeToParcel(out, flags)
        if (suboption == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            suboption.writeToParcel(out, flags)
        }
        out.writeString(message)
        // hasMessage is stored apart from message, so the reader does not derive it from the text.
        out.writeInt(if (hasMessage) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackSubmitSnapshot> = object : Parcelable.Creator<FeedbackSubmitSnapshot> {
            override fun createFromParcel(parcel: Parcel): FeedbackSubmitSnapshot = FeedbackSubmitSnapshot(
                parcel.readString()!!,
                FeedbackOptionRef.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else FeedbackOptionRef.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readInt() == 1
            )

            override fun newArray(size: Int): Array<FeedbackSubmitSnapshot?> = arrayOfNulls(size)
        }
    }
}
