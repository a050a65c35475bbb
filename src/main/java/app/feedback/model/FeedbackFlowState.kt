/*
 * Carries the feedback flow's progress across Android Parcel boundaries: phase, terminal, source,
 * chosen options, counters, the lock flag and a submit snapshot. writeToParcel and CREATOR write
 * and read the fields in one fixed order. Each nullable nested object is preceded by an int
 * presence marker, so both sides must change together.
 */
package app.feedback.model

import android.os.Parcel
import android.os.Parcelable

data class FeedbackFlowState(
    val phase: String,
    val terminal: String,
    val source: String?,
    val category: FeedbackOptionRef?,
    val suboption: FeedbackOptionRef?,
    val flowOpenedEmitted: Boolean,
    val messageEntryCount: Int,
    val messageEntryEmitted: Int,
    val selectionLocked: Boolean,
    val submitSnapshot: FeedbackSubmitSnapshot?,
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * toString prints the label FeedbackFlowStateDto rather than the class name, so log searches
     * must use that label.
     */
    override fun toString(): String {
        return "FeedbackFlowStateDto(phase=$phase, terminal=$terminal, source=$source, category=$category" +
            ", suboption=$suboption, flowOpenedEmitted=$flowOpenedEmitted, messageEntryCount=$messageEntryCount" +
            ", messageEntryEmitted=$messageEntryEmitted, selectionLocked=$selectionLocked, submitSnapshot=$submitSnapshot)"
    }

    /**
     * The field order here must match createFromParcel exactly; source may be null because
     * writeString accepts null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(phase)
        out.writeString(terminal)
        out.writeString(source)
        // A 0 means absent and a 1 means a FeedbackOptionRef follows; the reader checks only for
        // 0, so any other marker is read as present.
        if (category == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            category.writeToParcel(out, flags)
        }
        if (suboption == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            suboption.writeToParcel(out, flags)
        }
        // Booleans travel as 1 or 0, and the reader treats only 1 as true.
        out.writeInt(if (flowOpenedEmitted) 1 else 0)
        out.writeInt(messageEntryCount)
        out.writeInt(messageEntryEmitted)
        out.writeInt(if (selectionLocked) 1 else 0)
        if (submitSnapshot == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            submitSnapshot.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackFlowState> = object : Parcelable.Creator<FeedbackFlowState> {
            // The !! on phase and terminal throws if either slot holds null.
            override fun createFromParcel(parcel: Parcel): FeedbackFlowState = FeedbackFlowState(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else FeedbackOptionRef.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else FeedbackOptionRef.CREATOR.createFromParcel(parcel),
                parcel.readInt() == 1,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() == 1,
                if (parcel.readInt() == 0) null else FeedbackSubmitSnapshot.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<FeedbackFlowState?> = arrayOfNulls(size)
        }
    }
}
