package com.iot.inspection.adapter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.R
import com.iot.inspection.entity.WeatherInfo
import com.iot.inspection.ext.isWeatherLight
import com.iot.inspection.ext.stringToDrawableRes

class WeatherAdapterV2 : BaseQuickAdapter<WeatherInfo, BaseViewHolder>(R.layout.item_weather_v2) {

    /**
     * The day or night choice is fixed at creation and refreshed only by setNewData, not on each
     * bind.
     */
    var isLight = TimeUtils.getNowDate().isWeatherLight()

    override fun convert(helper: BaseViewHolder?, item: WeatherInfo?) {

        item?.let {
            // The icon resource name is "w" followed by the day or night condition id. predictDate
            // is read as yyyy-MM-dd, shown as MM-dd, and left empty if it is missing or conversion fails.
            helper?.setText(R.id.tv_weather, if (isLight) it.conditionDay else it.conditionNight)
                ?.setImageResource(
                    R.id.icon_weather,
                    mContext.stringToDrawableRes(
                        "w${if (isLight) it.conditionIdDay else it.conditionIdNight}"
                    )
                )
                ?.setText(
                    R.id.tv_date,
                    it.predictDate?.let { date -> TimeUtils.string2Date(date, "yyyy-MM-dd") }?.let { date -> TimeUtils.date2String(date, "MM-dd") } ?: ""
                )
        }
    }

    override fun setNewData(data: List<WeatherInfo>?) {
        super.setNewData(data)
        // The day or night flag is refreshed with each new data set.
        isLight = TimeUtils.getNowDate().isWeatherLight()
    }

}
