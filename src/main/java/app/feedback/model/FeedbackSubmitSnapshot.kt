package app.feedback.model

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.common.internal.g_2

internal data class FeedbackSubmitSnapshot(
    val source: String,
    val category: FeedbackOptionRef,
    val suboption: FeedbackOptionRef?,
    val message: String,
    val hasMessage: Boolean,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(source)
        // category is non-null, so unlike suboption it has no presence int before it; the reading
        // side must not expect one here.
        category.writeToParcel(out, flags)
        if (suboption == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            suboption.writeToParcel(out, flags)
        }
        out.writeString(message)
        out.writeInt(if (hasMessage) 1 else 0)
    }

    companion object {
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR: Parcelable.Creator<FeedbackSubmitSnapshot> = g_2(14) as Parcelable.Creator<FeedbackSubmitSnapshot>
    }
}
