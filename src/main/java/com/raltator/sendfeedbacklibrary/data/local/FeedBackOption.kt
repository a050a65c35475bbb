package com.raltator.sendfeedbacklibrary.data.local

import json.JsonName
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class FeedBackOption(

    /* Feed Back Option Title */
    @JsonName("title")
    val title: String,

    /* Hint Text For Feed Back Option */
    @JsonName("hint_text")
    val hintText: String?,

    /* Particular Feed Back Options */
    @JsonName("options")
    val feedBackOptionList: ArrayList<FeedBackOption>?,

    @JsonName("title_res_name")
    val titleResName: String? = null,

    @JsonName("hint_res_name")
    val hintResName: String? = null

) :
    Parcelable {

    /**
     * This write order fixes the parcel layout, and CREATOR must read fields back in exactly this
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(hintText)

        // Write a flag to indicate if feedBackOptionList is null or not
        parcel.writeInt(if (feedBackOptionList != null) 1 else 0)
        // The count comes first, then each child is written recursively, so nested option trees of
        // any depth round-trip.
        if (feedBackOptionList != null) {
            parcel.writeInt(feedBackOptionList.size)
            for (option in feedBackOptionList) {
                option.writeToParcel(parcel, flags)
            }
        }
        // The resource names come after the nested list, so a reader must consume the whole list
        // before reading them.
        parcel.writeString(titleResName)
        parcel.writeString(hintResName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedBackOption> = object : Parcelable.Creator<FeedBackOption> {
            // Reads back in writeToParcel's order: title, hint, list flag, count and children,
            // then the two resource names.
            override fun createFromParcel(parcel: Parcel): FeedBackOption {
                val title = parcel.readString()!!
                val hintText = parcel.readString()
                val list = if (parcel.readInt() == 1) {
                    ArrayList<FeedBackOption>().apply { repeat(parcel.readInt()) { add(createFromParcel(parcel)) } }
                } else null
                return FeedBackOption(title, hintText, list, parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<FeedBackOption?> = arrayOfNulls(size)
        }
    }
}
