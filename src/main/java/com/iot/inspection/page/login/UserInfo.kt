/*
 * Holds the staff member's token and profile as Gson maps them from the server's JSON keys, and
 * can pass between Android components as a Parcelable.
 */
package com.iot.inspection.page.login

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserInfo(
    @SerializedName("token") val token: String,
    @SerializedName("staffID") val staffID: Long,
    @SerializedName("departID") val departID: Long,
    @SerializedName("staffName") val staffName: String?,
    @SerializedName("mobileNumber") val mobileNumber: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("headImage") val headImage: String?,
    @SerializedName("realName") val realName: String?,
    @SerializedName("isActive") val active: Int
) : Parcelable {

    /**
     * True only when the raw isActive value is exactly 1, so 0 or any other number reads as
     * inactive.
     */
    val isActive: Boolean
        get() = active == 1

}
