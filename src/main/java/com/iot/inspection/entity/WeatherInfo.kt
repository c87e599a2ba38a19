/*
 * Holds one day's forecast that Gson fills from JSON keys named by each SerializedName, and that
 * can be written to and rebuilt from an Android Parcel. Parcel values carry no names, so
 * writeToParcel and Creator.createFromParcel depend on the same field order: values are written in
 * constructor-parameter order and read back positionally into the constructor. Every field is
 * text, and predictDate is the only one declared nullable.
 */
package com.iot.inspection.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class WeatherInfo(@SerializedName("moonset")
                       val moonset: String,
                       @SerializedName("windSpeedDay")
                       val windSpeedDay: String,
                       @SerializedName("sunrise")
                       val sunrise: String,
                       @SerializedName("tempDay")
                       val tempDay: String,
                       @SerializedName("pop")
                       val pop: String,
                       @SerializedName("conditionDay")
                       val conditionDay: String,
                       @SerializedName("windLevelDay")
                       val windLevelDay: String,
                       @SerializedName("humidity")
                       val humidity: String,
                       @SerializedName("windDirDay")
                       val windDirDay: String,
                       @SerializedName("windDegreesDay")
                       val windDegreesDay: String,
                       @SerializedName("windDegreesNight")
                       val windDegreesNight: String,
                       @SerializedName("windDirNight")
                       val windDirNight: String,
                       @SerializedName("conditionIdDay")
                       val conditionIdDay: String,
                       @SerializedName("tempNight")
                       val tempNight: String,
                       @SerializedName("qpf")
                       val qpf: String,
                       @SerializedName("uvi")
                       val uvi: String,
                       @SerializedName("windLevelNight")
                       val windLevelNight: String,
                       @SerializedName("moonrise")
                       val moonrise: String,
                       @SerializedName("moonphase")
                       val moonphase: String,
                       @SerializedName("sunset")
                       val sunset: String,
                       @SerializedName("windSpeedNight")
                       val windSpeedNight: String,
                       @SerializedName("conditionNight")
                       val conditionNight: String,
                       @SerializedName("conditionIdNight")
                       val conditionIdNight: String,
                       @SerializedName("updatetime")
                       val updatetime: String,
                       @SerializedName("predictDate")
                       val predictDate: String?
                       ) :Parcelable{
    // Android looks up a static CREATOR field to unparcel this type; @JvmField makes it a plain
    // static field on WeatherInfo instead of a companion getter.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeatherInfo> = Creator()
    }

    // Rebuilds WeatherInfo instances from parcels, and allocates typed arrays for parcelled lists.
    class Creator :Parcelable.Creator<WeatherInfo>{
        override fun createFromParcel(source: Parcel): WeatherInfo {
            // Makes 25 sequential readString calls, each consuming the next value, so the nth read
            // fills the nth constructor parameter: the first becomes moonset, the tenth
            // windDegreesDay, and the twenty-fifth predictDate.
            return WeatherInfo(source.readString(),source.readString(),source.readString(),
                    source.readString(),source.readString(),source.readString(),source.readString(),
                    source.readString(), source.readString(),source.readString(),source.readString(),
                    source.readString(),source.readString(),source.readString(),source.readString(),
                    source.readString(), source.readString(),source.readString(),source.readString()
                    ,source.readString(),source.readString(),source.readString(),source.readString(),
                    source.readString(),source.readString())
        }

        override fun newArray(size: Int): Array<WeatherInfo?> {
           // The platform fills the null slots after allocating the array.
           return arrayOfNulls(size)
        }

    }

    // Zero means the parcel carries no file descriptors.
    override fun describeContents(): Int  =0

    // Writes the 25 fields in exactly the constructor's order. Moving, adding or removing one
    // write without the same change in createFromParcel shifts every later value into the wrong
    // property.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(moonset)
        dest.writeString(windSpeedDay)
        dest.writeString(sunrise)
        dest.writeString(tempDay)
        dest.writeString(pop)
        dest.writeString(conditionDay)
        dest.writeString(windLevelDay)
        dest.writeString(humidity)
        dest.writeString(windDirDay)
        dest.writeString(windDegreesDay)

        dest.writeString(windDegreesNight)
        dest.writeString(windDirNight)
        dest.writeString(conditionIdDay)
        dest.writeString(tempNight)
        dest.writeString(qpf)
        dest.writeString(uvi)
        dest.writeString(windLevelNight)
        dest.writeString(moonrise)
        dest.writeString(moonphase)
        dest.writeString(sunset)

        dest.writeString(windSpeedNight)
        dest.writeString(conditionNight)
        dest.writeString(conditionIdNight)
        dest.writeString(updatetime)
        // predictDate may be null; Parcel.writeString accepts null and readString returns it, so a
        // missing date comes back as null.
        dest.writeString(predictDate)
    }
}
