/*
 * Wraps the Common endpoints behind a lazily created Retrofit proxy, turning a city id into the
 * single-entry body the server expects.
 */
package com.iot.inspection.api

import com.iot.inspection.base.RetWrapper
import com.iot.inspection.config.retrofit
import com.iot.inspection.entity.ConditionWeather
import com.iot.inspection.entity.WeatherModel
import io.reactivex.Observable

object CommonApi {

    private val commonApi: Common by lazy {
        retrofit.create(Common::class.java)
    }

    /**
     * 查询城市15天天气
     * @param city String
     * @return Observable<RetWrapper<RetWrapper<WeatherModel>>>
     */
    fun weather15Days(city: String = "285090"): Observable<RetWrapper<RetWrapper<WeatherModel>>> =
        commonApi.weather15Days(hashMapOf("cityId" to city))

    /**
     * 查询现在的天气
     * @param city String
     * @return Observable<RetWrapper<RetWrapper<ConditionWeather>>>
     */
    fun conditionWeather(city: String = "285090"): Observable<RetWrapper<RetWrapper<ConditionWeather>>> =
        commonApi.conditionWeather(hashMapOf("cityId" to city))
}
