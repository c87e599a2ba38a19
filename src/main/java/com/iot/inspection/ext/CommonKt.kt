/*
 * Formats millisecond durations as zero-padded clock text, MD5-hashes strings, checks media file
 * extensions, resolves drawable or mipmap names to resource ids and converts meters to kilometers.
 */
package com.iot.inspection.ext

import android.annotation.SuppressLint
import android.content.Context

import com.blankj.utilcode.util.EncryptUtils

fun firstNonEmpty(vararg strings: String): String {
    return strings.firstOrNull { !it.isNullOrEmpty() } ?: ""
}

fun Long.getToTime(): String {
    // Hours are not wrapped at 24; 3,723,000 ms gives 1 h, 2 min, 3 s, so "01:02:03".
    val hour = (this / (1000 * 60 * 60)).toInt()
    val minute = (this % (1000 * 60 * 60) / (1000 * 60)).toInt()
    val second = (this % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
    return "${hour.getFormatTimeCount()}:${minute.getFormatTimeCount()}:${second.getFormatTimeCount()}"
}

fun Long.getToMinsTime(): String {
    // Minutes are the total minutes, not wrapped at 60: 3,723,000 ms gives "62:03".
    val minute = (this / (1000 * 60)).toInt()
    val second = (this % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
    return "${minute.getFormatTimeCount()}:${second.getFormatTimeCount()}"
}

fun Int.getFormatTimeCount(): String {
    // Pads only single digits: 7 gives "07", 12 gives "12".
    return if (this > 9) {
        this.toString()
    } else {
        "0$this"
    }
}

fun String.getMd5(): String = EncryptUtils.encryptMD5ToString(this)

fun String?.isVideoSource() = if (this.isNullOrEmpty()) false else {
    endsWith(".mp4") || endsWith(".avi") || endsWith(".wav")
}

@SuppressLint("DiscouragedApi")
fun Context.stringToDrawableRes(drawableName: String): Int {
    return resources.getIdentifier(drawableName,"drawable", packageName)
}

@SuppressLint("DiscouragedApi")
fun Context.stringToMipmapRes(drawableName: String): Int {
    return resources.getIdentifier(drawableName,"mipmap", packageName)
}

/**
 * Negative distances become 0.0; 1500 m gives 1.5.
 */
fun Int.getMeter2kilometer() = if (this < 0) {
    0.0
} else {
    this / 1000.0
}
