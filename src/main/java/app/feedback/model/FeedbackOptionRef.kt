package app.feedback.model

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.common.internal.g_2

internal data class FeedbackOptionRef(
    val resName: String?,
    val title: String,
    val hintResName: String?,
    val hintText: String?,
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Four strings in declaration order, nulls included; the reading side must consume them in the
     * same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(resName)
        out.writeString(title)
        out.writeString(hintResName)
        out.writeString(hintText)
    }

    companion object {
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR: Parcelable.Creator<FeedbackOptionRef> = g_2(13) as Parcelable.Creator<FeedbackOptionRef>
    }
}
