package com.iot.inspection.config

import java.io.File

/**
 * 下载成功
 */
data class DownloadSuccess(val file: File) : DownloadResult()
