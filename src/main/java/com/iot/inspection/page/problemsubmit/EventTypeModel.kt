/*
 * Holds one event type (id, name and background color) and implements Parcelable by hand.
 * writeToParcel and createFromParcel must keep the same field order: long, then string, then int.
 */
package com.iot.inspection.page.problemsubmit

import android.os.Parcel
import android.os.Parcelable

data class EventTypeModel (val typeId: Long, val typeName: String, val bgColor: Int) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(typeId)
        parcel.writeString(typeName)
        parcel.writeInt(bgColor)
    }

    companion object CREATOR : Parcelable.Creator<EventTypeModel> {
        override fun createFromParcel(source: Parcel): EventTypeModel {
            return EventTypeModel(
                source.readLong(), source.readString()!!, source.readInt()
            )
        }

        override fun newArray(size: Int): Array<EventTypeModel?> {
            return arrayOfNulls(size)
        }
    }

}
