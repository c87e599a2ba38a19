/*
 * Declares the Retrofit GET endpoints for the device list and for one page of cameras, chosen by
 * the pageNum and pageSize query parameters.
 */
package com.iot.inspection.api

import com.iot.inspection.base.PageWrapper
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.page.camera.Camera
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 设备相关接口
 */
interface Device {

    @GET("device/overflow")
    fun deviceList(): Observable<RetWrapper<List<Any>>>

    /**
     * Paging arrives nested: a RetWrapper holds a PageWrapper, whose content is the camera list.
     */
    @GET("device/camera")
    fun cameraList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<RetWrapper<PageWrapper<List<Camera>>>>
}
