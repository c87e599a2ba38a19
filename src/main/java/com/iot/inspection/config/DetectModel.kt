package com.iot.inspection.config

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 检测的结果数据
 */
@Parcelize
data class DetectModel(
    // 设备唯一编号
    @SerializedName("SN") val SN:Int,
    @SerializedName("CSQ") val CSQ:Int,
    @SerializedName("lat") val lat:Double,
    @SerializedName("lng") val lng:Double,
    @SerializedName("period") val period:Double,
    @SerializedName("uptime") val uptime:String,
    @SerializedName("quanity") val quality:Int,
    @SerializedName("Battery") val battery:Double,
    @SerializedName("version") val version:Int,
    // 设备编号
    @SerializedName("deviceID") val deviceID:Long,
    @SerializedName("waterData") val waterData:WaterQualityModel
) : Parcelable
