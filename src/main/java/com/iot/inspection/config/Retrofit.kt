/*
 * Shared networking: one lazily built OkHttp client, the Retrofit instance built on it, and a file
 * download through that same client. The interceptor reads AuthStore.token on each request, not
 * when the client is built, so a change of login applies to the next call. downloadFileTo runs the
 * call and writes the file synchronously inside Observable.create, so the subscribing thread does
 * both the network and the disk work.
 */
package com.iot.inspection.config

import com.iot.inspection.BuildConfig
import com.iot.inspection.ext.ProgressResponseBody
import com.iot.inspection.ext.gson
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Okio
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * The header that carries the login token.
 */
const val TOKEN_HEADER = "token"

private val httpClient: OkHttpClient by lazy {
    OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request().newBuilder()
        // An empty token sends no header; header() replaces any token header the request already
        // carries.
        AuthStore.token.takeIf { it.isNotEmpty() }?.let { request.header(TOKEN_HEADER, it) }
        chain.proceed(request.build())
    }.build()
}

val retrofit: Retrofit by lazy {
    Retrofit.Builder()
        .baseUrl(BuildConfig.BASE_URL)
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
}

/**
 * Downloads url into path: progress while it reads, then success or failure.
 */
fun downloadFileTo(url: String, path: String): Observable<DownloadResult> =
    Observable.create<DownloadResult> { emitter ->
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                emitter.onNext(DownloadFailure(response.code(), response.message()))
            } else {
                val file = File(path)
                try {
                    // Example: 512 of 2048 bytes read gives 512*100/2048 = 25; a total of 0 or
                    // less emits no progress and avoids dividing by zero.
                    ProgressResponseBody(body) { read, total, _ ->
                        if (total > 0) emitter.onNext(DownloadProgress(total, read, (read * 100 / total).toInt()))
                    }.source().use { source -> Okio.buffer(Okio.sink(file)).use { it.writeAll(source) } }
                } catch (e: Exception) {
                    // A cut-off download leaves no part behind, so no later open takes it as downloaded.
                    file.delete()
                    // Rethrown so that onErrorReturn turns it into DownloadFailure(-1, message),
                    // as it does for a failed connection.
                    throw e
                }
                emitter.onNext(DownloadSuccess(file))
            }
        }
        emitter.onComplete()
    }.onErrorReturn { DownloadFailure(-1, it.message ?: it.toString()) }
