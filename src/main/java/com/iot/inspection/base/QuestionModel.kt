/*
 * Wraps a dictionary value that holds a JSON array and parses it into strings each time questions
 * is read.
 */
package com.iot.inspection.base

import com.google.gson.annotations.SerializedName
import com.iot.inspection.ext.gson

data class QuestionModel(
    @SerializedName("dicValue")
    val dicValue: String
) {

    @Suppress("UNCHECKED_CAST")
    val questions: List<String>
        get() = gson.fromJson(dicValue, List::class.java) as List<String>
}
