/*
 * Describes one facility check item that Gson fills from the patrolCheckItem JSON fields, and
 * carries it between Android components through a Parcel. The constructor and writeToParcel must
 * keep the same field order, including the extra flag used for the nullable tag.
 */
package com.iot.inspection.page.inspectiontask

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FacilityCheckItemModel(
    //Facility Item Id
    @SerializedName("patrolCheckItemID")
    val itemID: Long,
    //指定问题类型
    @SerializedName("patrolCheckItemType")
    val itemType: Int,
    //设施项名称
    @SerializedName("patrolCheckItemName")
    val itemName: String,

    @SerializedName("remark")
    val remark: String?,
    @SerializedName("patrolCheckItemTag")
    val itemTag: Int?,

    @SerializedName("facilities")
    val facility: Int
) : Parcelable {

    /**
     * Reads values in writeToParcel's order; for itemTag it reads the flag first and reads the
     * value only when the flag is non-zero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readInt()

    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(itemID)
        parcel.writeInt(itemType)
        parcel.writeString(itemName)
        parcel.writeString(remark)
        // A presence flag comes first because a nullable Int cannot be written directly: itemTag 5
        // writes 1 then 5, and null writes only 0, which keeps the following facility value
        // aligned.
        parcel.writeInt(if (itemTag != null) 1 else 0)
        itemTag?.let {
            parcel.writeInt(it)
        }
        parcel.writeInt(facility)
    }

    companion object CREATOR : Parcelable.Creator<FacilityCheckItemModel> {
        override fun createFromParcel(parcel: Parcel): FacilityCheckItemModel {
            return FacilityCheckItemModel(parcel)
        }

        override fun newArray(size: Int): Array<FacilityCheckItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
