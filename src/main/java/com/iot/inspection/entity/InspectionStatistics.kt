/*
 * Carries an amount tagged with a ticket type and a process tag, mapped from JSON by Gson and
 * passed between components as a Parcelable.
 */
package com.iot.inspection.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class InspectionStatistics(
    @SerializedName("ticketType")
    val ticketType: String,
    @SerializedName("processTag")
    val processTag: String,
    @SerializedName("Amount")
    val amount: Int

) : Parcelable {
    companion object CREATOR : Parcelable.Creator<InspectionStatistics> {
        override fun createFromParcel(parcel: Parcel): InspectionStatistics {
            // Reads the two strings, then the int, in the order writeToParcel writes them, since
            // the parcel holds values only by position.
            return InspectionStatistics(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<InspectionStatistics?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ticketType)
        parcel.writeString(processTag)
        parcel.writeInt(amount)
    }

    override fun describeContents(): Int {
        return 0
    }
}
