/*
 * Holds a paged response's total count and its results, both mapped by Gson.
 */
package com.iot.inspection.base

import com.google.gson.annotations.SerializedName

data class PageWrapper<out T>(
    @SerializedName("total")
    val resultCount: Int,
    @SerializedName("results")
    val list: T
)
