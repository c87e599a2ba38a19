/*
 * Holds eight water-quality readings as doubles, which Gson reads from JSON by their
 * SerializedName keys and which Android components pass to each other as a Parcelable. A parcel
 * carries the values without names, so the parcel constructor and writeToParcel must keep the same
 * field order. CREATOR is the object Android looks up to rebuild an instance.
 */
package com.iot.inspection.config

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WaterQualityModel(
        @SerializedName("PH")
        val PH: Double,
        @SerializedName("ZS")
        val ZS: Double,
        @SerializedName("COD")
        val COD: Double,
        @SerializedName("NH4")
        val NH4: Double,
        @SerializedName("ORP")
        val ORP: Double,
        @SerializedName("cond")
        val cond: Double,
        @SerializedName("temp")
        val temp: Double,
        @SerializedName("doVal")
        val doVal: Double,
):Parcelable{
    /**
     * Reads the eight doubles in declaration order, which is the order writeToParcel writes them,
     * so adding or reordering a property means changing both.
     */
    constructor(parcel: Parcel) : this(
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(PH)
        parcel.writeDouble(ZS)
        parcel.writeDouble(COD)
        parcel.writeDouble(NH4)
        parcel.writeDouble(ORP)
        parcel.writeDouble(cond)
        parcel.writeDouble(temp)
        parcel.writeDouble(doVal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WaterQualityModel> {
        override fun createFromParcel(parcel: Parcel): WaterQualityModel {
            return WaterQualityModel(parcel)
        }

        override fun newArray(size: Int): Array<WaterQualityModel?> {
            return arrayOfNulls(size)
        }
    }
}
