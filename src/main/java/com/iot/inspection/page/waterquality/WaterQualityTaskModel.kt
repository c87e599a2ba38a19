/*
 * Holds one task record, which Gson fills from JSON through the SerializedName keys, with eight
 * optional Double readings, and lets it pass between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order. The Parcel constructor, reached through
 * CREATOR, reads them back in exactly that order, so the two must always change together. Strings
 * typed as non-null are read with !!, so a null in one of those positions throws when the object
 * is read back.
 */
package com.iot.inspection.page.waterquality

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Gson matches the JSON key given in SerializedName, not the Kotlin name, so cond, temp and doVal
 * still bind to COND, TEMP and DOVAL.
 */
data class WaterQualityTaskModel(
        @SerializedName("ticketNo")
        val ticketNo: String,
        @SerializedName("ticketName")
        val ticketName: String,
        @SerializedName("remark")
        val remark: String?,
        @SerializedName("staffID")
        val staffID: Long,

        @SerializedName("planStartTime")
        val planStartTime: String,
        @SerializedName("planEndTime")
        val planEndTime: String,
        @SerializedName("resourceID")
        val resourceID: String,

        @SerializedName("processTag")
        val processTag: Int,
        @SerializedName("createTime")
        val createTime: String,
        @SerializedName("processRemark")
        val processRemark: String?,

        @SerializedName("PH")
        val PH: Double?,
        @SerializedName("ZS")
        val ZS: Double?,
        @SerializedName("COD")
        val COD: Double?,
        @SerializedName("NH4")
        val NH4: Double?,
        @SerializedName("ORP")
        val ORP: Double?,
        @SerializedName("COND")
        val cond: Double?,
        @SerializedName("TEMP")
        val temp: Double?,
        @SerializedName("DOVAL")
        val doVal: Double?
) : Parcelable {
    // Each nullable Double is preceded by an int flag: 1 = value follows, 0 = null
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null
    )

    /**
     * This order is the wire format: each write pairs with one read in the Parcel constructor,
     * position by position, and flags is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ticketNo)
        parcel.writeString(ticketName)
        // remark and processRemark may be null. writeString accepts null and readString returns
        // it, so these two need no flag of their own.
        parcel.writeString(remark)
        parcel.writeLong(staffID)
        parcel.writeString(planStartTime)
        parcel.writeString(planEndTime)
        parcel.writeString(resourceID)
        parcel.writeInt(processTag)
        parcel.writeString(createTime)
        parcel.writeString(processRemark)
        // For example, PH = 7.2 writes int 1 and then the double 7.2, while PH = null writes only
        // int 0, so the reader skips readDouble and stays aligned with the next field.
        if (PH != null) {
            parcel.writeInt(1)
            parcel.writeDouble(PH)
        } else {
            parcel.writeInt(0)
        }
        if (ZS != null) {
            parcel.writeInt(1)
            parcel.writeDouble(ZS)
        } else {
            parcel.writeInt(0)
        }
        if (COD != null) {
            parcel.writeInt(1)
            parcel.writeDouble(COD)
        } else {
            parcel.writeInt(0)
        }
        if (NH4 != null) {
            parcel.writeInt(1)
            parcel.writeDouble(NH4)
        } else {
            parcel.writeInt(0)
        }
        if (ORP != null) {
            parcel.writeInt(1)
            parcel.writeDouble(ORP)
        } else {
            parcel.writeInt(0)
        }
        if (cond != null) {
            parcel.writeInt(1)
            parcel.writeDouble(cond)
        } else {
            parcel.writeInt(0)
        }
        if (temp != null) {
            parcel.writeInt(1)
            parcel.writeDouble(temp)
        } else {
            parcel.writeInt(0)
        }
        if (doVal != null) {
            parcel.writeInt(1)
            parcel.writeDouble(doVal)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Returns 0 because only plain values are written and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for it when it
         * rebuilds the object.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<WaterQualityTaskModel> {
            override fun createFromParcel(parcel: Parcel): WaterQualityTaskModel = WaterQualityTaskModel(parcel)

            // Returns an array of the requested size filled with nulls, for the Parcel to fill
            // when it reads an array of these objects.
            override fun newArray(size: Int): Array<WaterQualityTaskModel?> = arrayOfNulls(size)
        }
    }

}
