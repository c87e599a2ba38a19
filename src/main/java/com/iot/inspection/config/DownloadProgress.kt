package com.iot.inspection.config

/**
 * 下载进度
 */
data class DownloadProgress(val total: Long, val progress: Long, val rate: Int) : DownloadResult()
