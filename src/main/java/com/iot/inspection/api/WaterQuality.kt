/*
 * Declares the Retrofit endpoints for water quality work: a point's detail fetched by ID in the
 * path, the ticket list filtered by processTag, and two POSTs that send a string map as the
 * request body. One POST changes a ticket's state and the other submits its readings.
 */
package com.iot.inspection.api

import kotlin.collections.Map
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.page.waterquality.WaterQualityResourceModel
import com.iot.inspection.page.waterquality.WaterQualityTaskModel

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface WaterQuality {

    @GET("resource/waterquality/getDetail/{resourceID}")
    fun waterQualityResource(@Path("resourceID") resourceID: String): Observable<RetWrapper<List<WaterQualityResourceModel>>>

    @GET("ticket/waterquality/app")
    fun waterQualityList(@Query("processTag") processTag: Int): Observable<RetWrapper<List<WaterQualityTaskModel>>>

    //processTag = 1 开始任务 = 2 提交任务
    @POST("ticket/waterquality/app/state")
    fun waterQualityTaskState(@Body map: Map<String, String>): Observable<RetWrapper<Any>>

    @POST("ticket/waterquality/app/submit")
    fun waterQualityReport(@Body map: Map<String, String>): Observable<RetWrapper<Any>>
}
