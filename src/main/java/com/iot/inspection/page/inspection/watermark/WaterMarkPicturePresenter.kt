/*
 * Keeps the watermark camera's state and a seconds counter as LiveData. videoTiming starts a
 * main-thread tick that adds one each second, stopVideoTiming disposes it, and onDestroy also
 * stops it.
 */
package com.iot.inspection.page.inspection.watermark

import androidx.lifecycle.MutableLiveData
import com.iot.inspection.base.BasePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class WaterMarkPicturePresenter(activity: WaterMarkPictureActivity) : BasePresenter<WaterMarkPictureActivity>(activity) {

    /**
     * Starts as NORMAL until the screen changes it.
     */
    val cameraStateLiveData = MutableLiveData<Int>(CameraState.NORMAL)

    val videoTimingLiveData = MutableLiveData<Int>(0)

    private var videoTimingDisposable: Disposable? = null

    fun videoTiming() {
        videoTimingDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The counter starts at 0 and is never reset here, so a restarted timing continues
                // from the previous count.
                videoTimingLiveData.value = videoTimingLiveData.value!! + 1
            }
    }

    fun stopVideoTiming() {
        if (null != videoTimingDisposable && !videoTimingDisposable!!.isDisposed) {
            videoTimingDisposable!!.dispose()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopVideoTiming()
    }

}
