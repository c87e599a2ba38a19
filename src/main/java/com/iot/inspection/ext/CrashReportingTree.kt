/*
 * Routes Timber logs at info level and above to FakeCrashLibrary, forwarding throwables only for
 * warnings and errors.
 */
package com.iot.inspection.ext

import android.util.Log

import timber.log.Timber

/**
 * sample class for Crash Report Logger.
 * forwards non-verbose, non-debug logs to FakeCrashLibrary
 */
class CrashReportingTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {

        // Verbose and debug messages are dropped entirely.
        if (priority == Log.VERBOSE || priority == Log.DEBUG) {
            return
        }
        FakeCrashLibrary.log(priority, tag, message)

        // A throwable on an info-level message is logged as text only.
        if (t != null) {
            if (priority == Log.ERROR) {
                FakeCrashLibrary.logError(t)
            } else if (priority == Log.WARN) {
                FakeCrashLibrary.logWarning(t)
            }
        }
    }
}
