/*
 * Models a water quality point from the API, mapping refID, resourceID and resourceName onto its
 * properties. It is written to and read from a Parcel through a custom Parceler so that the
 * inherited coords and remark survive as well.
 */
package com.iot.inspection.page.map

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parceler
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
    /**
     * Backs the abstract resourceName with the resourceName JSON field.
     */
    override val resourceName: String
        get() = name

    /**
     * A data class would otherwise generate its own toString listing the constructor properties,
     * replacing the base version.
     */
    override fun toString(): String {
        return resourceName
    }

    // Parcelize alone writes only the constructor properties; the inherited coords and remark
    // follow them here and are read back in the same order.
    companion object : Parceler<WaterQualityPointResourceModel> {
        override fun WaterQualityPointResourceModel.write(parcel: Parcel, flags: Int) {
            parcel.writeLong(id)
            parcel.writeString(resourceID)
            parcel.writeString(name)
            parcel.writeString(coords)
            parcel.writeString(remark)
        }

        /**
         * The reads must mirror write exactly: first the long id, then resourceID and name; any
         * mismatch shifts every later field.
         */
        override fun create(parcel: Parcel) = WaterQualityPointResourceModel(parcel.readLong(), parcel.readString(), parcel.readString())
                .apply { coords = parcel.readString(); remark = parcel.readString() }
    }
}
