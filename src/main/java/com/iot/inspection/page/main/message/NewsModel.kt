/*
 * Holds one news entry that Gson maps from the keys named in @SerializedName. @Parcelize generates
 * the Parcelable code so the entry can go into a Bundle or Intent.
 */
package com.iot.inspection.page.main.message

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NewsModel(
    @SerializedName("newsID")
    val newsID: Long,//新闻id
    @SerializedName("newsTitle")
    val newsTitle: String,//新闻标题
    @SerializedName("newsURL")
    val newsURL: String,//新闻链接
    @SerializedName("staffName")
    val staffName: String,//创建人
    @SerializedName("updateTime")
    val updateTime: String//创建时间
) : Parcelable
