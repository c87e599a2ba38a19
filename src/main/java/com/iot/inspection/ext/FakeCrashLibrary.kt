package com.iot.inspection.ext

/**
 * Placeholder crash reporting library; its methods do nothing yet.
 */
internal class FakeCrashLibrary
/**
 * Private constructor plus the throwing init block forbid instances; call the companion functions
 * instead.
 */
private constructor() {

    init {
        throw AssertionError("No instances.")
    }

    companion object {

        fun log(priority: Int, tag: String?, message: String) {
            // TODO add log entry to circular buffer.
        }

        fun logWarning(t: Throwable) {
            // TODO report caught non-fatal exceptions to Crash Library.
        }

        fun logError(t: Throwable) {
            // TODO report non-fatal exceptions to Crash Library.
        }
    }
}
