/*
 * Fetches home-screen data (a weather forecast, current weather, news and inspection task
 * statistics) and hands each successful result to the HomeFragmentV2 view. Each method builds one
 * request, applies normalScheduler and normalError, and adds the subscription to disposes. The
 * methods share no state and can be called in any order. Results with success false are dropped,
 * except in loadNews, which shows the info text in a toast.
 */
package com.iot.inspection.page.main.home

import android.widget.Toast
import com.iot.inspection.App
import com.iot.inspection.api.CommonApi
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.api.NewsApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign

class HomePresenterV2(homeFragment: HomeFragmentV2) :
    BasePresenter<HomeFragmentV2>(homeFragment) {

    fun weather15Days() {
        disposes += CommonApi.weather15Days().normalScheduler().normalError()
            .subscribe(Consumer {
                if (it.success) {
                    // This emptiness check keeps the !! below from throwing. With 15 forecast
                    // entries, only the first 5 reach weatherShow.
                    if (!it.data?.data?.forecast.isNullOrEmpty()) {
                        view?.weatherShow(it.data?.data?.forecast?.take(5)!!)
                    }
                }
            })
    }

    fun conditionWeather() {
        disposes += CommonApi.conditionWeather()
            .normalScheduler()
            .normalError()
            .subscribe(Consumer {
                if (it.success) {
                    // Unlike weatherShow, this passes data on even when it is null.
                    view?.conditionWeatherShow(it.data?.data)
                }
            })
    }

    fun loadNews() {
        disposes += NewsApi.newsList()
            .normalScheduler()
            .normalError()
            .subscribe(Consumer {
                if (it.success) {
                    view?.loadNewsSuccess(it.data)
                } else {
                    // Uses the application context, so the toast does not depend on the fragment
                    // still being attached.
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            })
    }

    fun taskStatistics() {
        disposes += InspectionApi.taskStatistics()
            .normalScheduler()
            .normalError()
            .subscribe(Consumer {
                if (it.success) {
                    view?.loadStatisticsShow(it.data)
                }
            })
    }

}
