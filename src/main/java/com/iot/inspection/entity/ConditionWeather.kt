/*
 * Pairs a city record with its current weather so the pair can be read from JSON by Gson and
 * handed between Android components as a Parcelable, with both parts flattened back to back into
 * one parcel.
 */
package com.iot.inspection.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ConditionWeather(
    @SerializedName("city")
    val city: WeatherCityModel,
    @SerializedName("condition")
    val weather: ConditionWeatherInfo
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The city is written before the weather, and createFromParcel reads them back in that
        // same order.
        city.writeToParcel(parcel, 0)
        weather.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConditionWeather> {
        override fun createFromParcel(parcel: Parcel): ConditionWeather {
            return ConditionWeather(
                WeatherCityModel.createFromParcel(parcel),
                ConditionWeatherInfo.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ConditionWeather?> {
            return arrayOfNulls(size)
        }
    }
}
