/*
 * Forwards device calls to a Retrofit proxy created on first use, and adds paging defaults for the
 * camera list.
 */
package com.iot.inspection.api

import com.iot.inspection.base.PageWrapper
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.config.PageConstants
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

    /**
     * With no arguments it requests page PageConstants.INIT_PAGE with PageConstants.MAX_PAGE_SIZE
     * as the size; pass both values to page through smaller chunks.
     */
    fun cameraList(pageNum: Int = PageConstants.INIT_PAGE, pageSize: Int = PageConstants.MAX_PAGE_SIZE): Observable<RetWrapper<PageWrapper<List<Camera>>>> {
        return deviceApi.cameraList(pageNum, pageSize)
    }

}
