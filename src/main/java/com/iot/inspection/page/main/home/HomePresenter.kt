/*
 * Requests the 15-day forecast from CommonApi and, on success, passes at most its first five
 * entries to the attached view's weatherShow.
 */
package com.iot.inspection.page.main.home

import com.iot.inspection.api.CommonApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.entity.WeatherModel
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import io.reactivex.rxkotlin.plusAssign

class HomePresenter(homeFragment: HomeFragment) : BasePresenter<HomeFragment>(homeFragment) {

    /**
     * 获取15天天气预报
     */
    fun weather15Days() {
        // The subscription is added to disposes, so it is held by the presenter's disposables.
        disposes += CommonApi.weather15Days().normalScheduler().normalError()
            .subscribe { t: RetWrapper<RetWrapper<WeatherModel>> ->
                if (t.success) {
                    // The forecast sits inside two RetWrapper layers; a null at any level skips
                    // the update.
                    val forecast = t.data?.data?.forecast
                    if (!forecast.isNullOrEmpty()) {
                        val weatherList = forecast.take(5)
                        // If the view is null, the result is dropped.
                        view?.apply { weatherShow(weatherList) }
                    }
                }
            }
    }
}
