/*
 * Describes one recorded task, keyed by taskId, stored as a row of task_local_info and passed
 * between components as a Parcelable. Room saves the point list through LocalEntityConverter. The
 * parcel carries the same list as typed LocalEntity items, so the task's parcel layout also
 * depends on LocalEntity's own layout. writeToParcel and CREATOR.createFromParcel must stay in
 * step field by field.
 */
package com.iot.inspection.db

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "task_local_info")
class TaskLocalEntity:Parcelable {
    var startTimeStamp:Long = 0
    @ColumnInfo(name = "state")
    var state:Int = 0
    /**
     * Primary key, so a DAO insert with a taskId that is already stored replaces that row.
     */
    @PrimaryKey
    var taskId:String = ""
    var local:List<LocalEntity>? = null
    @ColumnInfo(name = "duration")
    var duration:Long = 0

    constructor()

    // A presence marker comes first, then the fields in the order createFromParcel reads them.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        parcel.writeLong(startTimeStamp)
        parcel.writeInt(state)
        parcel.writeString(taskId)
        parcel.writeTypedList(local)
        parcel.writeLong(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object{
        const val PAUSE = 0
        const val RUNNING = 1

        @JvmField
        val CREATOR: Parcelable.Creator<TaskLocalEntity> = object : Parcelable.Creator<TaskLocalEntity> {
            override fun createFromParcel(parcel: Parcel): TaskLocalEntity? {
                // Any nonzero marker gives an entity with the written fields. A 0 gives null.
                return if (parcel.readInt() != 0) {
                    TaskLocalEntity().apply {
                        startTimeStamp = parcel.readLong()
                        state = parcel.readInt()
                        taskId = parcel.readString() ?: ""
                        // Reads the count-prefixed list that writeTypedList wrote, and a list
                        // written as null comes back as null.
                        local = parcel.createTypedArrayList(LocalEntity.CREATOR)
                        duration = parcel.readLong()
                    }
                } else
                    null
            }

            override fun newArray(size: Int): Array<TaskLocalEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
