/*
 * Holds one patrol check item parsed by Gson under the JSON names in its annotations, and passes
 * it between Android components as a Parcelable. The Parcel constructor must read the seven
 * constructor fields in exactly the order writeToParcel writes them. isSelected is not parcelled,
 * so a copy rebuilt from a parcel starts unselected.
 */
package com.iot.inspection.page.inspection

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InspectionItemModel(
    @SerializedName(
        value = "patrolCheckItemID"
    )
    val patrolCheckItemID: Long,

    @SerializedName(
        value = "patrolCheckItemType"
    )
    val patrolCheckItemType: Int,

    @SerializedName(
        value = "patrolCheckItemName"
    )
    val patrolCheckItemName: String,

    @SerializedName(
        value = "remark"
    )
    val remark: String?,

    @SerializedName(
        value = "patrolCheckItemTag"
    )
    val patrolCheckItemTag: Int,

    @SerializedName(
        value = "staffName"
    )
    val staffName: String,

    @SerializedName(
        value = "updateTime"
    )
    val updateTime: String

): Parcelable {
    /**
     * Declared in the body, so the data class leaves it out of equals, hashCode, toString and
     * copy.
     */
    var isSelected: Boolean = false

    /**
     * The non-null assertions throw if those string slots hold null; only remark may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(patrolCheckItemID)
        parcel.writeInt(patrolCheckItemType)
        parcel.writeString(patrolCheckItemName)
        parcel.writeString(remark)
        parcel.writeInt(patrolCheckItemTag)
        parcel.writeString(staffName)
        parcel.writeString(updateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the static field Android's parcel machinery looks up exists.
     */
    companion object CREATOR : Parcelable.Creator<InspectionItemModel> {
        override fun createFromParcel(parcel: Parcel): InspectionItemModel {
            return InspectionItemModel(parcel)
        }

        override fun newArray(size: Int): Array<InspectionItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
