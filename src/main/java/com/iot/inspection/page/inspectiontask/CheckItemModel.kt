/*
 * Carries one check item of an inspection ticket. Gson builds it from JSON using the
 * SerializedName keys, and it can pass between Android components as a Parcelable. Its state also
 * serves as the list item type, so an adapter can choose a layout for each check state.
 */
package com.iot.inspection.page.inspectiontask

import android.os.Parcelable

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CheckItemModel(
    @SerializedName("ticketNo")
    val ticketNo: String,
    @SerializedName("routeID")
    val routeID: Long?,
    @SerializedName("pointID")
    val pointID: Long?,
    @CheckItemState
    @SerializedName("checkItemState")
    val state: Int,
    @SerializedName("remark")
    val remark: String?,
    @SerializedName("checkItemID")
    val checkItemID: Long,
    @SerializedName("patrolCheckItemName")
    val checkItemName: String?,
    @SerializedName("updateTime")
    val updateTime: String?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("questions")
    val question: List<CheckReportModel>?,
    @SerializedName("inputdesc")
    var inputdesc: String? = ""
) : Parcelable, MultiItemEntity {
    /**
     * Returns the raw state unchanged, expected to be one of the CheckItemState values 0, 1 or 2.
     */
    override fun getItemType(): Int {
        return state
    }

    /**
     * Fields declared in the class body are outside the primary constructor. They are left out of
     * the Parcelize output and the data-class equals, hashCode and toString.
     */
    var isError: Boolean = false

    var problems: CheckReportModel? = null

    var medias: MutableList<LocalMedia> = mutableListOf()

    var selectedQuestions: HashSet<String> = HashSet()

}
