/*
 * Declares one Retrofit GET endpoint that returns the news list wrapped in RetWrapper.
 */
package com.iot.inspection.api

import com.iot.inspection.base.RetWrapper
import com.iot.inspection.page.main.message.NewsModel
import io.reactivex.Observable
import retrofit2.http.GET

interface News {
    @GET("information/news")
    fun newsList(): Observable<RetWrapper<List<NewsModel>>>
}
