/*
 * Represents an overflow well resource mapped from JSON, with its type and state kept as raw ints
 * and its device list as a single string. Its display name comes back through resourceName and
 * toString. Parceling stores the constructor fields and then the inherited coords and remark, and
 * createFromParcel rebuilds the object by reading them back in that order.
 */
package com.iot.inspection.page.map

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OverflowWellResourceModel(
        @SerializedName("refID")
        val id: Long,
        @SerializedName("resourceID")
        val resourceID: String,
        @SerializedName("resourceName")
        val name: String,
        @SerializedName("overflowWellType")
        val overflowWellType: Int,
        @SerializedName("overflowWellState")
        val overflowWellState: Int,
        @SerializedName("deviceList")
        val deviceList: String
) : ResourceModel(),Parcelable
{
    // The JSON key "resourceName" fills name, and this override returns that value as the
    // ResourceModel display name.
    override val resourceName: String get()
            =name

    override fun toString(): String {
        return resourceName
    }

    // Six values are written in constructor order: long, string, string, int, int, string, then
    // the inherited coords and remark.
    // createFromParcel reads them by position, so adding or moving a field means changing both
    // methods together.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(resourceID)
        parcel.writeString(name)
        parcel.writeInt(overflowWellType)
        parcel.writeInt(overflowWellState)
        parcel.writeString(deviceList)
        parcel.writeString(coords)
        parcel.writeString(remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OverflowWellResourceModel> {
        override fun createFromParcel(parcel: Parcel): OverflowWellResourceModel {
            // Kotlin evaluates the arguments left to right, so the six reads take values in the
            // order writeToParcel wrote them. Only after construction does apply read coords and
            // remark.
            return OverflowWellResourceModel(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()
            ).apply { coords = parcel.readString(); remark = parcel.readString() }
        }

        /**
         * This returns an array of the requested length with every slot null, for the Parcelable
         * framework to fill in.
         */
        override fun newArray(size: Int): Array<OverflowWellResourceModel?> {
            return arrayOfNulls(size)
        }
    }
}
