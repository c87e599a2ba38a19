/*
 * Fetches the camera list and publishes it through cameraListLiveData for the activity to observe.
 */
package com.iot.inspection.page.camera

import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.iot.inspection.App
import com.iot.inspection.api.DeviceApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler

import io.reactivex.rxkotlin.plusAssign

class CameraListPresenter(activity: CameraListActivity) : BasePresenter<CameraListActivity>(activity) {


    val cameraListLiveData = MutableLiveData<List<Camera>>()

    fun queryCameraList() {
        // The subscription is added to disposes. On success, data is asserted non-null, so a
        // successful reply without data throws inside this handler. On failure, the reply's info
        // text is toasted using the application context.
        disposes += DeviceApi.cameraList()
            .normalScheduler()
            .normalError()
            .subscribe({
                if (it.success) {
                    cameraListLiveData.value = it.data!!.list
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            })
    }

}
