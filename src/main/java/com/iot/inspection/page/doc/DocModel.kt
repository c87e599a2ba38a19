package com.iot.inspection.page.doc

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
操作文档列表

 */
@Parcelize
data class DocModel(
        @SerializedName("fileID")
        val fileID: Long,
        @SerializedName("fileTitle")
        val fileTitle: String,
        /**
         * pdf结尾的是pdf文档，其余则是图片
         */
        @SerializedName("fileURL")
        val fileURL: String,
        @SerializedName("fileType")
        val fileType: Int,
        @SerializedName("createUser")
        val createUser: String,
        @SerializedName("updateTime")
        val updateTime: String
) : Parcelable {

    /**
     * 是否是pdf文档
     */
    fun isPDF() = fileURL.endsWith(".pdf")
}
