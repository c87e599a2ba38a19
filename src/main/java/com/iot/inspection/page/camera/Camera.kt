/*
 * Holds one camera record, whose fields Gson fills from JSON by the @SerializedName keys, and lets
 * it be written to and rebuilt from an Android Parcel. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, and CREATOR links that constructor to the
 * framework.
 */
package com.iot.inspection.page.camera

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Camera(
    @SerializedName("refID") val refID: Int,
    @SerializedName("deviceID") val deviceID: String,
    @SerializedName("deviceCode") val deviceCode: String,
    @SerializedName("cameraName") val cameraName:String,
    @SerializedName("cameraAddress") val cameraAddress: String,
    @SerializedName("remark") val remark: String?,
    @SerializedName("state") val state: Int
) : Parcelable{

    /**
     * Reads must mirror writeToParcel's order. The four non-null strings are asserted with !!, so
     * a parcel holding null in any of them throws here, while remark may stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(refID)
        parcel.writeString(deviceID)
        parcel.writeString(deviceCode)
        parcel.writeString(cameraName)
        parcel.writeString(cameraAddress)
        parcel.writeString(remark)
        parcel.writeInt(state)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Camera> {
        override fun createFromParcel(parcel: Parcel): Camera {
            return Camera(parcel)
        }

        override fun newArray(size: Int): Array<Camera?> {
            return arrayOfNulls(size)
        }
    }
}
