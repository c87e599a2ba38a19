/*
 * Holds one inspection work order as received through Gson and lets it travel between Android
 * components as a Parcelable. JSON keys map to properties through @SerializedName, with processTag
 * landing in the mutable state. writeToParcel and CREATOR.createFromParcel form a pair: the reader
 * consumes values in exactly the sequence the writer emits them, with an int flag ahead of each
 * nullable number and of the check-item list. The facilities property derives its list from the
 * raw facilitiesArray string only when it is read.
 */
package com.iot.inspection.page.inspectiontask

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.iot.inspection.ext.gson

data class InspectionTaskModel(
    @SerializedName("ticketID")
    val ticketID: Long,
    @SerializedName("ticketNo")
    val ticketNo: String,      // 工单编号
    @SerializedName("ticketTitle")
    val ticketTitle: String,    //任务标题 string
    @SerializedName("ticketType")
    val ticketType: Int,      // 任务类型
    @SerializedName("remark")
    val remark: String?,   // 任务备注
    @SerializedName("ticketStaffID")
    val ticketStaffID: Long,   //工单执行人
    @SerializedName("ticketStaffName")
    val ticketStaffName: String?, // 工单执行人姓名
    @SerializedName("planStartTime")
    val planStartTime: String,// 计划开始时间 string
    @SerializedName("planEndTime")
    val planEndTime: String,   //计划结束时间 string
    @SerializedName("patrolPointName")
    val patrolPointName: String?, // 设施点名称
    @SerializedName("pointID")
    val pointID: Long?,
    @SerializedName("routeID")
    val routeID: Long?,
    @SerializedName("patrolRouteName")
    val patrolRouteName: String?,
    @SerializedName("processTag")
    var state: Int,   // 当前工单状态
    @SerializedName("ticketTag")
    val ticketTag: Int,   // 工单标记：1特殊工单
    @SerializedName("startTime")
    val startTime: String?,   //  开始时间
    @SerializedName("endTime")
    val endTime: String?,   //  结束时间
    @SerializedName("journey")
    val journey: Int?,           // 巡检里程 m
    @SerializedName("consuming")
    val consuming: Int?,           //  巡检耗时 s
    @SerializedName("checkItems")
    val checkItems: List<CheckItemModel>?,
    @SerializedName("coords")
    val coords: String?, // 经纬度坐标
    @SerializedName("facilitiesArray")
    val facilitiesStr: String?,    // 设施点批量，JSON 数组
) : Parcelable {
    // True only when ticketTag equals 1; any other value, including 0, counts as an ordinary
    // order.
    val isSpecialWork: Boolean
        get() = this.ticketTag == 1

    @Suppress("UNCHECKED_CAST")
    val facilities: List<Int>
        get() = if (facilitiesStr.isNullOrEmpty()) {
            emptyList()
        } else {
            // This is parsed again on every access, not cached. Gson reads the numbers as
            // Doubles, so each is turned into an Int.
            (gson.fromJson(facilitiesStr, List::class.java) as List<Number>).map { it.toInt() }
        }

    // Each positional argument below matches a write in writeToParcel; adding, removing or
    // reordering a property means changing both places identically, or later values are read from
    // the wrong bytes.
    companion object CREATOR : Parcelable.Creator<InspectionTaskModel> {
        override fun createFromParcel(parcel: Parcel): InspectionTaskModel {
            return InspectionTaskModel(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.run {
                    // The size follows the presence flag, so a present empty list comes back empty
                    // while an absent one comes back as null.
                    val count = this.readInt()
                    ArrayList<CheckItemModel>(count)
                        .apply {
                            var i = 0
                            while (i != count) {
                                // The non-null assertion throws if an item reads back as null.
                                this.add(parcel.readParcelable(CheckItemModel::class.java.classLoader)!!)
                                i++
                            }
                        }
                } else null,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<InspectionTaskModel?> {
            return arrayOfNulls(size)
        }
    }

    // Returns 0 because no file descriptors are written.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(ticketID)
            writeString(ticketNo)
            writeString(ticketTitle)
            writeInt(ticketType)
            writeString(remark)
            writeLong(ticketStaffID)
            writeString(ticketStaffName)
            writeString(planStartTime)
            writeString(planEndTime)
            writeString(patrolPointName)
            // Nullable numbers use a marker: 1 then the value, or just 0, so pointID 5 writes 1, 5
            // and null writes 0; createFromParcel checks that marker before reading.
            if (pointID != null) {
                writeInt(1)
                writeLong(pointID)
            } else writeInt(0)
            if (routeID != null) {
                writeInt(1)
                writeLong(routeID)
            } else writeInt(0)
            writeString(patrolRouteName)
            writeInt(state)
            writeInt(ticketTag)
            writeString(startTime)
            writeString(endTime)
            if (journey != null) {
                writeInt(1)
                writeInt(journey)
            } else writeInt(0)
            if (consuming != null) {
                writeInt(1)
                writeInt(consuming)
            } else writeInt(0)
            // Written as a flag, the size, then each item via writeParcelable, the layout the
            // reader's loop expects.
            checkItems.let {
                if (it != null) {
                    writeInt(1)
                    writeInt(it.size)
                    it.forEach { item -> dest.writeParcelable(item, 0) }
                } else {
                    writeInt(0)
                }
            }
            writeString(coords)
            // The raw JSON text is kept, so facilities derives the same list again after
            // unparceling.
            writeString(facilitiesStr)
        }
    }
}
