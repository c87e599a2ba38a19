/*
 * Holds one check report that Gson builds from JSON. The images, videos and questions fields each
 * hold a JSON array as a string, and the getters parse it into a list only when called. The class
 * is Parcelable so it can pass between Android components; the Parcel constructor reads fields in
 * the same order that writeToParcel writes them.
 */
package com.iot.inspection.page.inspectiontask

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.iot.inspection.ext.gson

data class CheckReportModel(
    @SerializedName("images")
    val images: String,
    @SerializedName("videos")
    val videos: String,
    @SerializedName("questions")
    val questions: String,
    @SerializedName("remark")
    val remark: String,
    @SerializedName("questionID")
    val questionID: Long
) : Parcelable {
    /**
     * Reads four strings and then the Long in writeToParcel's order; reordering either side shifts
     * every value into the wrong field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(images)
        parcel.writeString(videos)
        parcel.writeString(questions)
        parcel.writeString(remark)
        parcel.writeLong(questionID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CheckReportModel> {
            override fun createFromParcel(parcel: Parcel): CheckReportModel = CheckReportModel(parcel)

            override fun newArray(size: Int): Array<CheckReportModel?> = arrayOfNulls(size)
        }
    }

    /**
     * Parses the images string with the shared gson instance into a list, so a value of
     * ["a.jpg","b.jpg"] gives two entries; getVideoList and getQuestionList work the same way on
     * their own fields.
     */
    fun getImageList(): List<String>? {
        return gson.fromJson(images, List::class.java) as List<String>?
    }

    fun getVideoList(): List<String>? {
        return gson.fromJson(videos, List::class.java) as List<String>?
    }

    fun getQuestionList(): List<String>? {
        return gson.fromJson(questions, List::class.java) as List<String>?
    }
}
