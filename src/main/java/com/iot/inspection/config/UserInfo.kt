/*
 * Parcelable user profile read by Gson, holding the session token, staff and department ids, and
 * optional contact fields.
 */
package com.iot.inspection.config

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Title:[UserInfo]
 */
@Parcelize
data class UserInfo(
    @SerializedName("token")
    val token: String,
    @SerializedName("staffID")
    val staffID: Long,
    @SerializedName("departID")
    val departID: Long,
    @SerializedName("staffName")
    val staffName: String?,
    @SerializedName("mobileNumber")
    val mobileNumber: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("headImage")
    val headImage: String?,
    @SerializedName("realName")
    val realName: String?,
    @SerializedName("isActive")
    val active: Int
) : Parcelable {

    /**
     * True only when the serialized value is exactly 1; any other number counts as inactive.
     */
    fun isActive() = active == 1
}
