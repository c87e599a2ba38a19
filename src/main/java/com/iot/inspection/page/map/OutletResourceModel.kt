/*
 * Represents an outlet by its id and name, and exposes name through resourceName and toString. The
 * coords and remark properties belong to ResourceModel rather than the constructor, so
 * writeToParcel stores them after id and name.
 */
package com.iot.inspection.page.map

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OutletResourceModel(
        @SerializedName("outletID")
        val id: Long,
        @SerializedName("outletName")
        val name: String
)
    :ResourceModel(),Parcelable
{
    // id, name and the inherited coords and remark are written in that order, and createFromParcel
    // reads them back in the same order.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(coords)
        parcel.writeString(remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    override val resourceName: String get()
    =name

    override fun toString(): String {
        return resourceName
    }

    companion object CREATOR : Parcelable.Creator<OutletResourceModel> {
        override fun createFromParcel(parcel: Parcel): OutletResourceModel {
            // The constructor takes only id and name, so coords and remark are assigned in apply
            // after those two reads. This keeps the read order the same as the write order.
            return OutletResourceModel(
                    parcel.readLong(),
                    parcel.readString()
            ).apply { coords = parcel.readString(); remark = parcel.readString() }
        }

        override fun newArray(size: Int): Array<OutletResourceModel?> {
            return arrayOfNulls(size)
        }
    }
}
