/*
 * A Parcelable task problem record read with Gson, where SerializedName maps server keys such as
 * eventID and eventDesc onto questionID and questionDesc.
 */
package com.iot.inspection.page.inspection.problems

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.iot.inspection.ext.gson
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TaskProblemModel(
    @SerializedName("eventID")
    val questionID: Long,
    @SerializedName("ticketNo")
    val ticketNo: String,
    @SerializedName("remark")
    val remark: String?, // 问题处理描述
    @SerializedName("images")
    val imagesStr: String?,//: "[\"123.jpg\",\"456.jpg\"]",
    @SerializedName("videos")
    val videosStr: String?, //"[\"123.mp4\",\"456.mp4\"]",
    @SerializedName("eventDesc")
    val questionDesc: String, // 问题描述
    @SerializedName("createTime")
    val createTime: String,
    @SerializedName("updateTime")
    val updateTime: String
) : Parcelable {

    fun getImages(): List<String>{
        // Parses the JSON array text held in imagesStr; null or empty text returns an empty list
        // without calling Gson, and the cast to List<String> is unchecked.
        return if (imagesStr.isNullOrEmpty()) emptyList() else gson.fromJson(imagesStr, List::class.java) as List<String>
    }

    fun getVideos(): List<String>{
        // Same parsing as getImages, applied to videosStr.
        return if (videosStr.isNullOrEmpty()) emptyList() else gson.fromJson(videosStr, List::class.java) as List<String>
    }
}
