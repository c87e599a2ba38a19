/*
 * Groups a city with its list of forecast days, as Gson parses them from JSON.
 */
package com.iot.inspection.entity

import com.google.gson.annotations.SerializedName

data class WeatherModel(@SerializedName("city")
                        val city: WeatherCityModel,
                        @SerializedName("forecast")
                        val  forecast: List<WeatherInfo>
)
