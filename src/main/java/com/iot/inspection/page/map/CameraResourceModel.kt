package com.iot.inspection.page.map

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CameraResourceModel(
        @SerializedName("cameraPointID")
        val id: Long,
        @SerializedName("resourceID")
        val resourceID: String,
        @SerializedName("cameraPointName")
        val name: String
) : ResourceModel(),Parcelable
{
    override val resourceName: String get()
    =name

    // Printing this object yields just the camera point name.
    override fun toString(): String {
        return resourceName
    }
    // Write order must match the read order in createFromParcel: id, resourceID, name, then the
    // inherited coords and remark. A Parcel stores no field names, so reordering either side
    // misreads the data.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(resourceID)
        parcel.writeString(name)
        parcel.writeString(coords)
        parcel.writeString(remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CameraResourceModel> {
        override fun createFromParcel(parcel: Parcel): CameraResourceModel {
            return CameraResourceModel(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString()
            ).apply { coords = parcel.readString(); remark = parcel.readString() }
        }

        override fun newArray(size: Int): Array<CameraResourceModel?> {
            return arrayOfNulls(size)
        }
    }
}
