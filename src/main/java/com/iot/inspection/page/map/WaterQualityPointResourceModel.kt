package com.iot.inspection.page.map

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WaterQualityPointResourceModel(
    @SerializedName("refID")
    val id: Long,

    @SerializedName("resourceID")
    val resourceID: String,

    @SerializedName("resourceName")
    val name: String
) : ResourceModel(), Parcelable {
    override val resourceName: String
        get() = name

    override fun toString(): String {
        return resourceName
    }
}
