/*
 * Wraps a backend response: Gson reads the status code from "resultCode" or "code", the message
 * from "resultInfo" or "msg", and the payload from "data".
 */
package com.iot.inspection.base

import com.google.gson.annotations.SerializedName

/**
 * 网络请求结果包装
 * => 请根据自己后台数据结构修改
 */
data class RetWrapper<T>(
    @SerializedName(value = "resultCode", alternate = ["code"])
    var code: Int? = -1,
    @SerializedName(value = "resultInfo", alternate = ["msg"])
    var info: String,
    @SerializedName("data")
    val data: T?
) {
    /**
     * True only when code is exactly 0; a null code or any other value, such as the default -1,
     * counts as failure.
     */
    val success: Boolean get() = code != null && code == 0
}
