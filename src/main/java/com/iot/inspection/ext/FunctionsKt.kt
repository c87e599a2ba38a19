package com.iot.inspection.ext

import android.content.Context
import timber.log.Timber

/**
 * Debug builds log everything; others hand warnings and errors to the crash reporting tree.
 */
fun initLogger(context: Context, isDebug: Boolean) {
    Timber.plant(if (isDebug) Timber.DebugTree() else CrashReportingTree())
}
