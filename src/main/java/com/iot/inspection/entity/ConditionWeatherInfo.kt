/*
 * Holds the temperature, icon and condition text of a weather report, filled from JSON by Gson and
 * flattened into a parcel as three strings.
 */
package com.iot.inspection.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ConditionWeatherInfo(
    @SerializedName("temp")
    val temp: String, // 气温
    @SerializedName("icon")
    val icon: String, // 天气图标
    @SerializedName("condition")
    val condition: String // 天气状况
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order of temp, then icon, then condition must match the read order in
        // createFromParcel, because a parcel carries no field names.
        parcel.writeString(temp)
        parcel.writeString(icon)
        parcel.writeString(condition)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConditionWeatherInfo> {
        override fun createFromParcel(parcel: Parcel): ConditionWeatherInfo {
            return ConditionWeatherInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ConditionWeatherInfo?> {
            return arrayOfNulls(size)
        }
    }
}
