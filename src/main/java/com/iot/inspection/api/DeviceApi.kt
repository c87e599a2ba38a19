package com.iot.inspection.api

import com.iot.inspection.base.PageWrapper
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.config.retrofit
import com.iot.inspection.page.camera.Camera
import io.reactivex.Observable

object DeviceApi {

    private val deviceApi: Device by lazy {
        retrofit.create(Device::class.java)
    }

    fun deviceList(): Observable<RetWrapper<List<Any>>> {
        return deviceApi.deviceList()
    }

    fun cameraList(pageNum: Int = 1, pageSize: Int = 10000): Observable<RetWrapper<PageWrapper<List<Camera>>>> {
        return deviceApi.cameraList(pageNum, pageSize)
    }

}
