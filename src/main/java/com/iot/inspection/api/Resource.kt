/*
 * Declares the Retrofit endpoints for map resources: one statistics call that returns an untyped
 * list, and four paged list calls for overflow wells, water quality points, cameras and outlets.
 * Each call returns an RxJava Observable of RetWrapper, and the paged calls nest their list inside
 * PageWrapper.
 */
package com.iot.inspection.api

import com.iot.inspection.base.PageWrapper
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.page.map.CameraResourceModel
import com.iot.inspection.page.map.OutletResourceModel
import com.iot.inspection.page.map.OverflowWellResourceModel
import com.iot.inspection.page.map.WaterQualityPointResourceModel

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface Resource{

    @GET("resource/statistics")
    fun resourceClasses(): Observable<RetWrapper<List<Any>>>

    /**
     * pageIndex is sent under the query name pageNum, so overflowWells(1, 20) requests
     * resource/overflow-well?pageNum=1&pageSize=20.
     */
    @GET("resource/overflow-well")
    fun overflowWells(@Query("pageNum") pageIndex: Int, @Query("pageSize") pageSize: Int): Observable<RetWrapper<PageWrapper<List<OverflowWellResourceModel>>>>

    @GET("resource/waterquality/pageList")
    fun waterQualityPoints(@Query("pageNum") pageIndex: Int, @Query("pageSize") pageSize: Int): Observable<RetWrapper<PageWrapper<List<WaterQualityPointResourceModel>>>>

    @GET("resource/camera/pageList")
    fun cameraPoints(@Query("pageNum") pageIndex: Int, @Query("pageSize") pageSize: Int): Observable<RetWrapper<PageWrapper<List<CameraResourceModel>>>>

    @GET("resource/outlet")
    fun outletPoints(@Query("pageNum") pageIndex: Int, @Query("pageSize") pageSize: Int): Observable<RetWrapper<PageWrapper<List<OutletResourceModel>>>>
}
