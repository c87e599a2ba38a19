/*
 * Declares the Retrofit POST endpoints for the 15-day forecast and the current weather. Each takes
 * a string map body and emits a reply whose payload is itself a RetWrapper, so callers unwrap
 * twice to reach the weather data.
 */
package com.iot.inspection.api

import com.iot.inspection.base.RetWrapper
import com.iot.inspection.entity.ConditionWeather
import com.iot.inspection.entity.WeatherModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface Common {

    /**
     * 查询城市15天天气
     * @return Observable<RetWrapper<RetWrapper<WeatherModel>>>
     */
    @POST("weather/forecast15days")
    fun weather15Days(@Body body: HashMap<String, String>): Observable<RetWrapper<RetWrapper<WeatherModel>>>

    /**
     * 查询现在的天气
     *
     * @return Observable<RetWrapper<RetWrapper<ConditionWeather>>>
     */
    @POST("weather/condition")
    fun conditionWeather(@Body body: HashMap<String, String>): Observable<RetWrapper<RetWrapper<ConditionWeather>>>
}
