/*
 * Home screen with two grids: a three-column grid of function tiles, each opening another screen
 * when tapped, and a five-column weather grid. onViewCreated sets up both grids, fills the tiles
 * from funcs and asks the presenter for weather data. That data comes back through weatherShow.
 * onResume asks again only when the light flag for the current time no longer matches the weather
 * adapter's isLight.
 */
package com.iot.inspection.page.main.home

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fondesa.recyclerviewdivider.DividerDecoration
import com.iot.inspection.R
import com.iot.inspection.adapter.WeatherAdapter
import com.iot.inspection.base.BaseFragment
import com.iot.inspection.entity.WeatherInfo
import com.iot.inspection.ext.Permission
import com.iot.inspection.ext.isWeatherLight
import com.iot.inspection.page.doc.DocActivity
import com.iot.inspection.page.inspection.watermark.WaterMarkPictureActivity
import com.iot.inspection.page.map.ResourceMapBoxActivity
import com.iot.inspection.page.news.NewsActivity
import com.iot.inspection.page.taskplan.TaskPlanActivity
import com.iot.inspection.page.waterquality.tasklist.WaterQualityTaskListActivity

class HomeFragment : BaseFragment<HomePresenter>() {
    /**
     * Built when the fragment object is created, passing this fragment, and handed to the base
     * class through getPresenter.
     */
    private val presenter: HomePresenter = HomePresenter(this)

    override fun getPresenter() = presenter

    override fun getLayoutRes() = R.layout.fragment_home

    private val weatherAdapter by lazy {
        WeatherAdapter()
    }

    /**
     * title and img fill the tile's text and icon, bg is its background resource, and call runs
     * when the tile is tapped.
     */
    data class FuncModel(val title: String, val img: Int, val bg: Int, val call: () -> Unit)

    /**
     * List order is tile order in the grid. Each lambda calls requireContext or requireActivity
     * only when tapped, so taps must come while the fragment is attached.
     */
    private val funcs: List<FuncModel> by lazy {
        listOf(
            FuncModel("巡检任务", R.mipmap.home_xunjian, R.mipmap.xunjianbg) {
                startActivity(Intent(requireContext(), TaskPlanActivity::class.java))
            },
            FuncModel("水质检测任务", R.mipmap.shuizhijiance, R.mipmap.shuizhijiancebg) {
                startActivity(Intent(requireContext(), WaterQualityTaskListActivity::class.java))
            },
            FuncModel("文档", R.mipmap.home_doc, R.mipmap.gonggaobg) {
                DocActivity.start(requireContext())
            },
            FuncModel("资讯", R.mipmap.zixun, R.mipmap.zixunbg) {
                NewsActivity.start(requireContext())
            },
            FuncModel("资源地图", R.mipmap.home_map, R.mipmap.shuizhijiancebg) {
                ResourceMapBoxActivity.start(requireContext())
            },
            FuncModel("位置相机", R.mipmap.home_camera, R.mipmap.gonggaobg) {
                // The watermark camera opens in photo mode only from the permission check's
                // callback.
                Permission.checkAppCameraPermission(requireContext()) {
                    WaterMarkPictureActivity.start(requireActivity(), WaterMarkPictureActivity.CAMERA_MODE_PHOTO)
                }
            },
        )
    }

    inner class FuncAdapter : BaseQuickAdapter<FuncModel, BaseViewHolder>(R.layout.item_home_func) {
        override fun convert(helper: BaseViewHolder, item: FuncModel?) {
            // A null item is skipped and leaves the recycled view showing its earlier content.
            item ?: return
            helper.setText(R.id.tv_name, item.title)
                .setImageResource(R.id.img, item.img).setBackgroundRes(R.id.cl_bg, item.bg)
        }
    }

    private val funcAdapter by lazy {
        FuncAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv).let {
            it.layoutManager = GridLayoutManager(requireContext(), 3)
            // position indexes funcAdapter.data, which is the funcs list once setNewData below has
            // run.
            funcAdapter.setOnItemClickListener { _, _, position ->
                funcAdapter.data[position]?.call?.invoke()
            }
            it.adapter = funcAdapter
            // Adds 10dp of empty space between tiles rather than drawn lines.
            val divider = DividerDecoration.builder(requireContext()).size(10, TypedValue.COMPLEX_UNIT_DIP).asSpace()
                .build()
            divider.addTo(requireView().findViewById<RecyclerView>(R.id.rv))
            funcAdapter.setNewData(funcs)
        }


        requireView().findViewById<RecyclerView>(R.id.rv_weather).let {
            it.layoutManager = GridLayoutManager(requireContext(), 5)
            it.adapter = weatherAdapter
            val divider = DividerDecoration.builder(requireContext()).size(5, TypedValue.COMPLEX_UNIT_DIP).asSpace()
                .build()
            divider.addTo(requireView().findViewById<RecyclerView>(R.id.rv_weather))
        }
        // Starts the first weather load, which reaches the grid through weatherShow.
        presenter.weather15Days()
    }

    override fun onResume() {
        super.onResume()
        val nowDate = TimeUtils.getNowDate()
        val light = nowDate.isWeatherLight()
        // If the adapter's isLight differs from the flag computed for the current time, weather is
        // loaded again. Otherwise the current data stays.
        if (light != weatherAdapter.isLight) presenter.weather15Days()
    }

    fun weatherShow(forecast: List<WeatherInfo>) {
        // Replaces the whole weather list rather than appending to it.
        weatherAdapter.setNewData(forecast)
    }
}
