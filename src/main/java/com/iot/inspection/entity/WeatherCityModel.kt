/*
 * Describes a city returned with a weather report, with Gson mapping the JSON keys onto its seven
 * fields, and flattens those fields into a parcel for passing between Android components.
 */
package com.iot.inspection.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WeatherCityModel(
    @SerializedName("counname")
    val counName: String, //国家
    @SerializedName("ianatimezone")
    val ianatimezone: String, //时区
    @SerializedName("secondaryname")
    val secondaryname: String,
    @SerializedName("pname")
    val pname: String, //省份，地区
    @SerializedName("timezone")
    val timezone: Int,  //时区编号
    @SerializedName("name")
    val name:String,  //城市名
    @SerializedName("cityId")
    val cityId:Int  //城市ID
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields go out in declaration order, with strings and ints interleaved, and
        // createFromParcel must read the same types in the same sequence or every later field is
        // taken from the wrong position.
        parcel.writeString(counName)
        parcel.writeString(ianatimezone)
        parcel.writeString(secondaryname)
        parcel.writeString(pname)
        parcel.writeInt(timezone)
        parcel.writeString(name)
        parcel.writeInt(cityId)
    }

    override fun describeContents(): Int {
        return 0
    }



    companion object CREATOR : Parcelable.Creator<WeatherCityModel> {
        override fun createFromParcel(parcel: Parcel): WeatherCityModel {
            // Mirrors the write order: four strings, the timezone int, the name string, then the
            // city ID int.
            return WeatherCityModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<WeatherCityModel?> {
            return arrayOfNulls(size)
        }
    }
}
