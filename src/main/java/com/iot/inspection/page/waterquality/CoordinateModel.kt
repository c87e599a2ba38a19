/*
 * Holds a Gson-mapped type string and a list of doubles, and writes them to a Parcel as the
 * string, then the list size, then each double. createFromParcel reads them back in that same
 * order, so the two methods must change together.
 */
package com.iot.inspection.page.waterquality

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CoordinateModel(@SerializedName("type") val type : String,
                           @SerializedName("coordinates") val coordinates : List<Double>): Parcelable {

    companion object CREATOR : Parcelable.Creator<CoordinateModel> {
        override fun createFromParcel(source: Parcel): CoordinateModel {
            // The reading order is string, count, then exactly that many doubles, which matches
            // writeToParcel.
            return CoordinateModel(source.readString(), source.run {
                var s = readInt()
                val arrayList = ArrayList<Double>(s)
                // The count runs down from the stored size, so a size of 0 yields an empty list. A
                // size of 2 reads two doubles in the order they were written.
                while (s != 0){
                    arrayList.add(readDouble())
                    s--
                }
                arrayList
            })
        }

        override fun newArray(size: Int): Array<CoordinateModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        // The size goes first so the reader knows how many doubles follow.
        dest.writeInt(coordinates.size)
        coordinates.forEach {
            dest.writeDouble(it)
        }
    }
}
