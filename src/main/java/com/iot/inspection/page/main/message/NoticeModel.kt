/*
 * Holds one notice entry that Gson maps from the @SerializedName keys. TabMsgFragment passes a
 * tapped item to MessageDetailActivity.start, and @Parcelize generates its Parcelable code.
 */
package com.iot.inspection.page.main.message

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NoticeModel(
    @SerializedName("noticeID")
    val noticeID: Long,//公告id
    @SerializedName("noticeTitle")
    val noticeTitle: String,//公告标题
    @SerializedName("noticeContent")
    val noticeContent: String,//公告内容
    @SerializedName("staffName")
    val staffName: String,//创建人
    @SerializedName("updateTime")
    val updateTime: String//创建时间
) : Parcelable
