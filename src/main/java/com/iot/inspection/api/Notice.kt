/*
 * Declares one Retrofit GET endpoint that returns the notice list wrapped in RetWrapper.
 */
package com.iot.inspection.api

import com.iot.inspection.base.RetWrapper
import com.iot.inspection.page.main.message.NoticeModel
import io.reactivex.Observable
import retrofit2.http.GET

interface Notice {
    @GET("information/notice")
    fun notices(): Observable<RetWrapper<List<NoticeModel>>>
}
