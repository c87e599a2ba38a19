/*
 * Forwards newsList to a Retrofit proxy of News, which is created lazily on the first call and
 * then shared by later calls.
 */
package com.iot.inspection.api

import com.iot.inspection.base.RetWrapper
import com.iot.inspection.config.retrofit
import com.iot.inspection.page.main.message.NewsModel
import io.reactivex.Observable

object NewsApi {
    private val newsApi: News by lazy {
        retrofit.create(News::class.java)
    }

    fun newsList(): Observable<RetWrapper<List<NewsModel>>> {
        return newsApi.newsList()
    }
}
