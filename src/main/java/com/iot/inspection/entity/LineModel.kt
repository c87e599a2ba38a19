/*
 * Describes a patrol route received as JSON. Gson maps the plain fields, while the route
 * coordinates and the facility list arrive as JSON text and are parsed on demand by two computed
 * properties. The write and read methods must keep one field order, and the optional point list is
 * marked by a presence flag ahead of its length.
 */
package com.iot.inspection.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.iot.inspection.ext.gson
import com.iot.inspection.page.inspectiontask.MapRouteCoordinateModel

import kotlin.collections.emptyList

/**
 * 线路模型
 */
data class LineModel(
    /**
     * 路线ID
     */
    @SerializedName("patrolRouteID")
    val routeID:Long,
    /**
     * 路线名称
     */
    @SerializedName("patrolRouteName")
    val routeName:String,
    /**
     * 备注
     */
    @SerializedName("remark")
    val remark:String?,
    /**
     * 坐标
     */
    @SerializedName("coords")
    val coords :String,
    /**
     *
     * 巡查顺序
     */
    @SerializedName("points")
    val points:List<Long>?,
    /**
     * 设施
     */
    @SerializedName("facilitiesArray")
    val facilityStr:String?

):Parcelable{
    val coordinate: MapRouteCoordinateModel?
        get(){
            // Parses coords again on every access; nothing is cached.
            return gson.fromJson(coords, MapRouteCoordinateModel::class.java)
        }

    val facilities:List<String>
        get(){
            // A null or empty facility string yields an empty list without being passed to the
            // parser.
            return if(facilityStr.isNullOrEmpty()){
                emptyList()
            }else{
                 gson.fromJson(facilityStr, List::class.java) as List<String>
            }
        }


    companion object CREATOR : Parcelable.Creator<LineModel> {
        override fun createFromParcel(parcel: Parcel): LineModel {
            return LineModel(
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt()!=0){
                    val size=parcel.readInt()
                    MutableList<Long>(size){
                        parcel.readLong()
                    }
                }else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LineModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeLong(routeID)
            writeString(routeName)
            writeString(remark)
            writeString(coords)
            points?.let {
                writeInt(1)
                writeInt(points.size)
                points.forEach {
                    writeLong(it)
                }
            }?:writeInt(0)
            writeString(facilityStr)
        }
    }

    override fun describeContents(): Int = 0
}
