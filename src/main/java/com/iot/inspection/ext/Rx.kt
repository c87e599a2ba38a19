/*
 * Extension operators for RxJava Observables. One subscribes on the IO scheduler and delivers on
 * the Android main thread. The other turns any upstream error into a RetWrapper item, so
 * subscribers get a normal value instead of onError. Error messages come from string resources
 * through App.app.
 */
package com.iot.inspection.ext

import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.RetWrapper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun <T> Observable<T>.normalScheduler() = this.subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())

/**
 * Cases are matched in order, so SocketTimeoutException and UnknownHostException are caught before
 * their parent IOException and get their own messages.
 */
fun <T> Observable<RetWrapper<T>>.normalError(): Observable<RetWrapper<T>> = this.onErrorReturn {
    it.printStackTrace()
    return@onErrorReturn when (it) {
        is HttpException -> {
            when {
                it.code() == 403 -> {
                    RetWrapper(403, App.app.getString(R.string.nor_auth_err), null)
                }
                it.code() == 401 -> {
                    RetWrapper(401, App.app.getString(R.string.nor_auth_err), null)
                }
                // Only 401 and 403 keep their HTTP code. For example, a 502 becomes -1 with the
                // server message and a 404 becomes -1 with the network message.
                it.code() in 500..599 -> {
                    RetWrapper(-1, App.app.getString(R.string.nor_server_err), null)
                }
                else -> {
                    RetWrapper(-1, App.app.getString(R.string.nor_net_err), null)
                }
            }
        }
        is SocketTimeoutException -> {
            RetWrapper(-1, App.app.getString(R.string.nor_time_out), null)
        }
        is UnknownHostException -> {
            RetWrapper(-1, App.app.getString(R.string.nor_server_err), null)
        }
        is IOException -> {
            RetWrapper(-1, App.app.getString(R.string.nor_net_err), null)
        }
        else -> {
            RetWrapper(-1, it.message ?: App.app.getString(R.string.nor_net_err), null)
        }
    }
}
