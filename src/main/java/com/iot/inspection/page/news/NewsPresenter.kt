/*
 * Fetches the news list for NewsActivity and adds the subscription to disposes. Each response is
 * routed by its success flag to the view's success or failure callback.
 */
package com.iot.inspection.page.news

import com.iot.inspection.api.NewsApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import io.reactivex.rxkotlin.plusAssign

class NewsPresenter(activity: NewsActivity): BasePresenter<NewsActivity>(activity) {

    fun loadNews() {
        disposes += NewsApi.newsList()
                .normalScheduler()
                .normalError()
                .subscribe {
                    // view is nullable, so the safe calls skip the callback whenever it is null.
                    if (it.success) {
                        view?.loadNewsSuccess(it.data)
                    } else {
                        view?.loadNewsFailed()
                    }
                }
    }
}
