package com.iot.inspection.config

/**
 * 下载失败
 */
data class DownloadFailure(val code: Int, val message: String) : DownloadResult()
