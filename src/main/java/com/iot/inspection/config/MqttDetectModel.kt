/*
 * Gson-mapped, parcelable pair of a message type string and an optional DetectModel payload.
 */
package com.iot.inspection.config

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MqttDetectModel(
    @SerializedName("type")
    val type: String,
    @SerializedName("message")
    val message: DetectModel?
) : Parcelable
