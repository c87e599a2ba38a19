package com.iot.inspection.ext

import android.content.res.AssetManager

import java.io.BufferedReader
import java.io.InputStreamReader

fun AssetManager.openFile2String(fileName: String): String {
    val inputStream = BufferedReader(InputStreamReader(open(fileName)))
    var line: String
    val buffer = StringBuffer()
    // readLines drops line separators, so lines are joined with nothing between them.
    inputStream.readLines().forEach {
        line = it
        buffer.append(line)
    }
    return buffer.toString()
}
