/*
 * Times each request until its response returns, before the body is read, and logs the URL, the
 * status and the milliseconds through Timber at debug level.
 */
package com.iot.inspection.utils

import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * Logs how long each map tile request takes.
 */
class TileLoadingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val start = System.currentTimeMillis()
        val response = chain.proceed(chain.request())
        Timber.d("tile ${chain.request().url()} ${response.code()} in ${System.currentTimeMillis() - start} ms")
        return response
    }
}
