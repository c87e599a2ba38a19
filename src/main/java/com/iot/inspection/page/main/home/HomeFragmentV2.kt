/*
 * Builds a home screen with today's date and weekday, a four-column forecast grid, the current
 * weather, the latest news item, capped counts of unhandled tasks and entry cards that open other
 * screens. HomePresenterV2 fetches the data and calls back the public show methods here.
 * onViewCreated wires the views and requests the forecast once. Each onResume refreshes the
 * current weather, news and task statistics, and fetches the forecast again only when
 * isWeatherLight for the current date no longer matches the adapter's isLight.
 */
package com.iot.inspection.page.main.home

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fondesa.recyclerviewdivider.DividerDecoration
import com.iot.inspection.R
import com.iot.inspection.adapter.WeatherAdapterV2
import com.iot.inspection.base.BaseFragment
import com.iot.inspection.entity.ConditionWeather
import com.iot.inspection.entity.InspectionStatistics
import com.iot.inspection.entity.WeatherInfo
import com.iot.inspection.ext.isWeatherLight
import com.iot.inspection.ext.stringToDrawableRes
import com.iot.inspection.ext.Permission
import com.iot.inspection.page.doc.DocActivity
import com.iot.inspection.page.common.web.NormalWebActivity
import com.iot.inspection.page.main.message.NewsModel
import com.iot.inspection.page.map.ResourceMapBoxActivity
import com.iot.inspection.page.news.NewsActivity
import com.iot.inspection.page.inspection.watermark.WaterMarkPictureActivity
import com.iot.inspection.page.taskplan.TaskPlanActivity
import com.iot.inspection.page.waterquality.tasklist.WaterQualityTaskListActivity
import kotlinx.android.synthetic.main.fragment_home_v2.*

/**
 *     desc   : 首页
 */
class HomeFragmentV2 : BaseFragment<HomePresenterV2>() {

    override fun getLayoutRes() = R.layout.fragment_home_v2

    private val presenter = HomePresenterV2(this)

    override fun getPresenter() = presenter

    data class FuncModel(val title: String, val img: Int, val bg: Int, val call: () -> Unit)

    private val weatherAdapter by lazy { WeatherAdapterV2() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Top padding equal to the status bar height pushes the weather header's content below the
        // system status bar.
        weather_ll.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        val date = TimeUtils.getNowDate()
        tv_curr_date.text = TimeUtils.date2String(date, "MM-dd")
        tv_curr_week.text = TimeUtils.getChineseWeek(date)
        // Four columns, so the entries passed by weatherShow fill one row.
        rv_weather.layoutManager = GridLayoutManager(requireContext(), 4)
        rv_weather.adapter = weatherAdapter
        img_more_news.setOnClickListener { NewsActivity.start(requireContext()) }

        cv_inspection.setOnClickListener { startActivity(Intent(requireContext(), TaskPlanActivity::class.java)) }
        cv_water_quality.setOnClickListener { startActivity(Intent(requireContext(), WaterQualityTaskListActivity::class.java)) }
        cv_doc.setOnClickListener { DocActivity.start(requireContext()) }
        // The launch lambda is handed to the location permission check rather than started
        // directly; the camera card below works the same way.
        cv_map.setOnClickListener { Permission.checkAppSimpleLocationPermission(requireContext()) { ResourceMapBoxActivity.start(requireContext()) } }
        cv_camera.setOnClickListener { Permission.checkAppSimpleLocationPermission(requireContext()) { WaterMarkPictureActivity.start(requireActivity(), mode = WaterMarkPictureActivity.CAMERA_MODE_PHOTO) } }

        // Adds a spacing of 45 along the vertical orientation between grid items, drawn as blank
        // space rather than a visible divider.
        DividerDecoration.builder(requireContext())
            .size(45, RecyclerView.VERTICAL)
            .asSpace()
            .build().addTo(rv_weather)

        presenter.weather15Days()
    }


    override fun onResume() {
        super.onResume()

        // If the adapter was filled with one isLight value and the current date now gives the
        // other, the forecast is fetched again; if they match, no forecast request is made on this
        // resume.
        if (TimeUtils.getNowDate().isWeatherLight() != weatherAdapter.isLight) {
            presenter.weather15Days()
        }
        presenter.conditionWeather()
        presenter.loadNews()
        presenter.taskStatistics()
    }

    fun weatherShow(forecast: List<WeatherInfo>) {
        // Index 0 is skipped and up to four items, 1 to 4, fill the four-column grid.
        weatherAdapter.setNewData(forecast.drop(1))
    }


    fun conditionWeatherShow(data: ConditionWeather?) {
        // A null result returns early, so the previous icon, temperature and condition stay on
        // screen; a null weather field does the same.
        if (data == null) return
        data.weather?.let {
            // The drawable name is "w" followed by the icon value, so an icon of "3" looks up a
            // resource named "w3".
            img_weather.setImageResource(requireContext().stringToDrawableRes("w${it.icon}"))
            tv_temp.text = it.temp

            tv_weather.text = it.condition
        }

    }

    fun loadNewsSuccess(data: List<NewsModel>?) {
        // Null or empty data leaves the previous news title, date and click target unchanged.
        if (data.isNullOrEmpty()) return
        val model = data[0]
        tv_news_title.text = model.newsTitle ?: ""
        // updateTime must match "yyyy-MM-dd HH:mm:ss"; it is shown only as month and day.
        tv_news_date.text = TimeUtils.date2String(TimeUtils.string2Date(model.updateTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd")

        // The listener is replaced on each load and opens the URL of the first item from that
        // load.
        ll_news.setOnClickListener {
            NormalWebActivity.start(requireContext(), model.newsURL, model.newsTitle)
        }
    }


    fun loadStatisticsShow(data: List<InspectionStatistics>?) {
        if (data.isNullOrEmpty()) return
        // Counts are capped for display: an amount of 150 shows "99", while 7 shows "7".
        val max = 99
        // Only the first entry matching both ticketType and processTag is used; if none matches,
        // the label keeps its earlier text.
        data.firstOrNull { it.ticketType == "巡检工单" && it.processTag == "未处理" }?.let { task ->
            tv_inspection_task_count.text = (if (task.amount > max) max else task.amount).toString()
        }

        data.firstOrNull { it.ticketType == "水质检测" && it.processTag == "未处理" }?.let { task ->
            tv_water_quality_task_count.text = (if (task.amount > max) max else task.amount).toString()
        }

    }


    // Binds each FuncModel's title, image and background resource into item_home_func.
    inner class FuncAdapter : BaseQuickAdapter<FuncModel, BaseViewHolder>(R.layout.item_home_func) {

        override fun convert(helper: BaseViewHolder, item: FuncModel?) {
            // A null item returns early, so that row is left as it was.
            item ?: return
            helper.setText(R.id.tv_func_title, item.title)
                .setImageResource(R.id.img, item.img)
                .setBackgroundRes(R.id.cl_bg, item.bg)
        }
    }
}
