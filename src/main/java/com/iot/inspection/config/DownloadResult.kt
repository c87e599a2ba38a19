package com.iot.inspection.config

/**
 * 下载结果
 */
sealed class DownloadResult
