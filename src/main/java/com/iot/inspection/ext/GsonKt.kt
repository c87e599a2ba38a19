/*
 * Converts objects, iterables and sequences to and from JSON through one shared, lazily built Gson
 * that is lenient and skips GsonIgnore fields.
 */
package com.iot.inspection.ext

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import org.json.JSONArray

val gson by lazy { GsonBuilder().setExclusionStrategies(GsonExcludeStrategy()).setLenient().create() }

fun <T> T.toJson(): String {
    return gson.toJson(this)
}

fun <T> T.toJsonElement(): JsonElement {
    return gson.toJsonTree(this, object : TypeToken<T>() {}.type)
}

inline fun <reified T> String.fromJson(): T {
    return gson.fromJson(this, T::class.java)
}

/**
 * Each item becomes a JSON string element via op, so listOf(1, 2) gives ["1","2"].
 */
fun <T> Iterable<T>.iterableToJson(op: (T) -> String = { "$it"}): String {
    val array = JsonArray()
    forEach { item ->
        array.add(op(item))
    }
    return array.toString()
}

/**
 * Parses a JSON array, mapping each element's string with op; any parse or mapping failure returns
 * an empty list instead of a partial one.
 */
fun <T> String.fromListJson(op: (String) -> T): List<T> {
    return ArrayList<T>().apply {
        try {
            JSONArray(this@fromListJson).apply {
                for (i in 0 until length()) {
                    add(op(getString(i)))
                }
            }
        }catch (e: Exception) {
            return emptyList()
        }
    }
}

/**
 * True only for non-empty text that org.json parses as an array.
 */
fun String?.isJSONArray() = if (this!= null && this.isNotEmpty()){
    try {
        JSONArray(this)
        true
    }catch (e: Exception) {
        false
    }
}else {
    false
}

fun <T> Sequence<T>.toJson(op: (T) -> String = { "$it" }): String {
    return gson.toJson(map { op(it) }.toList())
}
