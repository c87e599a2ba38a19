/*
 * Reads a named asset as text and returns its lines joined with the line breaks removed, so "a\nb"
 * becomes "ab".
 */
package com.iot.inspection.ext

import android.content.res.AssetManager

import java.io.BufferedReader
import java.io.InputStreamReader

fun AssetManager.openFile2String(fileName: String): String {
    val reader = BufferedReader(InputStreamReader(open(fileName)))
    val buffer = StringBuffer()
    reader.readLines().forEach {
        buffer.append(it)
    }
    return buffer.toString()
}
