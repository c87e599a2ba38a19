/*
 * Displays one water-quality task on an AMap map and relays user actions to a
 * WaterQualityTaskPresenter, which calls back into showTime, showMileage, showProblemCount and
 * switchState to update the screen. start() must be used to open it, because the task model and
 * resource list are read lazily from intent extras with !!, and initViews touches both. initViews
 * builds the map first: routes in the resource list become polylines and points become markers. It
 * then wires the report, start/pause and lock-screen buttons, subscribes to the report message bus
 * and finally hands the task to presenter.initData.
 */
package com.iot.inspection.page.waterquality

import android.annotation.SuppressLint
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.WaterQualityReportMessage
import com.iot.inspection.ext.createAppPolyline
import com.iot.inspection.ext.getFormatTimeCount
import com.iot.inspection.ext.getMeter2kilometer
import com.iot.inspection.page.inspection.checklist.InspectionCheckListActivity
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.page.inspectiontask.ResourceModel
import com.iot.inspection.receiver.DeviceMangerBc
import com.iot.inspection.widget.InspectionPointInfoWindowAdapter

import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_inspection.*

/**
 * @description 水质检测任务处理页面
 */
@Deprecated(message = "没有用到")
class WaterQualityTaskActivity : BaseMVPActivity<WaterQualityTaskPresenter>() {

    /**
     * 设备管理器组件
     */
    private val deviceComponentName by lazy {
        // Names the DeviceMangerBc receiver, which is both the admin component checked before
        // locking and the one requested for activation.
        ComponentName(
            App.app,
            DeviceMangerBc::class.java
        )
    }
    /**
     * 设备策略管理对象，用于操作设备(锁屏、清除数据等)
     */
    private val devicePolicyManager by lazy {
        getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    }

    /**
     * 地图
     */
    private lateinit var map: AMap
    private val localChangedListener = AMap.OnMyLocationChangeListener { _ ->
    }

    /**
     * 巡检点信息窗口
     */
    private val inspectionPointInfoWindowAdapter: InspectionPointInfoWindowAdapter by lazy {
        InspectionPointInfoWindowAdapter(
            this
        )
    }

    private val data: InspectionTaskModel by lazy {
        // Throws on first access if the KEY_DATA extra is absent, which happens inside initViews.
        intent.getParcelableExtra<InspectionTaskModel>(KEY_DATA)!!
    }
    private val resourceList: ArrayList<ResourceModel> by lazy {
        intent.getParcelableArrayListExtra<ResourceModel>(KEY_RESOURCE)!!
    }

    override fun getLayoutRes(): Int = R.layout.activity_inspection//复用巡检页面布局
    override fun initViews(savedInstanceState: Bundle?) {
        initMap(savedInstanceState)
        tv_report.setOnClickListener {
            InspectionCheckListActivity.start(this, data)
        }
        tv_control.setOnClickListener {
            // The selected flag doubles as the running state set by switchState, so a selected
            // button means running and a tap pauses.
            if (tv_control.isSelected)
                presenter.pauseInspection()
            else
                presenter.reStartInspection()
        }
        tv_lock_screen.setOnClickListener {
            // lockNow only works once this app is an active device admin. Otherwise the system
            // activation screen is launched with request code 1.
            if (devicePolicyManager.isAdminActive(deviceComponentName)) {//是否已激活设备管理
                devicePolicyManager.lockNow()//锁住屏幕
            } else {
                //请求激活设备管理器，系统会调起启用页面
                startActivityForResult(
                    Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).putExtra(
                        DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                        deviceComponentName
                    ),
                    1
                )
            }
        }

        //订阅事件
        disposes += RxBus.register<WaterQualityReportMessage>()
            .subscribe {
            }
        //初始化数据项
        presenter.initData(data)
    }


    /**
     * 初始化地图数据
     */
    private fun initMap(savedInstanceState: Bundle?) {
        // The MapView has to receive onCreate before map_view.map is read below.
        map_view.onCreate(savedInstanceState)
        // The guard keeps an already-assigned map instead of replacing it if initMap runs again.
        if (!this::map.isInitialized) {
            map = map_view.map
        }
        // UiSettings管理界面上的控件，控制缩放、定位按钮等控件的显示
        map.uiSettings.apply {
            isMyLocationButtonEnabled = true//在MyLocationEnabled(true)的情况下true显示定位按钮,，false隐藏按钮
            isZoomControlsEnabled = false//设置是否显示缩放按钮
        }
        // zoomTo sets the zoom level itself, not a change to the current one.
        map.moveCamera(CameraUpdateFactory.zoomTo(16f))
        map.setMyLocationStyle(localStyle)
        map.isMyLocationEnabled = true
        map.setInfoWindowAdapter(inspectionPointInfoWindowAdapter)
        map.setOnMyLocationChangeListener(localChangedListener)
        // Partitions resources into at most two groups keyed "Line" (routes) and "Point"
        // (everything else), and each key is handled by one branch below.
        val groupBy = resourceList.groupBy { if (it.isRoute()) "Line" else "Point" }
        groupBy.forEach {

            if (it.key == "Line") {
                it.value.forEach(action = {
                    val list = it.getCoordinate()?.map { LatLng(it[1], it[0]) }
                    map.addPolyline(map.createAppPolyline().apply { addAll(list) })
                })
            }
            if (it.key == "Point") {
                // Points without coordinates are dropped, and for each remaining point only its
                // first coordinate pair is used as the marker position.
                val list = it.value.filter { it.getCoordinate().isNotEmpty() }
                    .map {
                        MarkerOptions().apply {
                            val coordinate = (it.getCoordinate())!![0]
                            position(LatLng(coordinate[1], coordinate[0]))
                            title(it.patrolPointName ?: "名字")
                            snippet(it.remark ?: "sdsad")
                            perspective(true)
                            setInfoWindowOffset(0, 70)//地图显示窗口 偏离点的位置
                            icon(
                                BitmapDescriptorFactory.fromBitmap(
                                    BitmapFactory.decodeResource(
                                        resources,
                                        R.mipmap.marker_end
                                    )
                                )
                            )
                        }
                    }
                // The true flag asks AMap to move the camera so that all the added markers are in
                // view, which overrides the fixed zoom set earlier.
                map.addMarkers(ArrayList(list), true)
            }
        }
    }

    /**
     * 展示上报问题数量
     */
    fun showProblemCount(count: Int) {
        tv_problem_count.text = count.toString()
    }

    /**
     * 展示打卡时间,时分秒
     */
    @SuppressLint("SetTextI18n")
    fun showTime(time: Long) {
        val oneHour = 1000 * 60 * 60
        val hour = (time / oneHour)
        // Breaks a millisecond count into parts. For 3,725,000 ms, hour = 1, second = 5000/1000 =
        // 5 and minute = 125000/60000 = 2. Hours are not wrapped at 24.
        val second = (time % 60000 / 1000)
        val minute = (time % oneHour / 60000)
        tv_time_cost.text =
            "${hour.toInt().getFormatTimeCount()}:${minute.toInt().getFormatTimeCount()}:${
                second.toInt().getFormatTimeCount()
            }"
    }

    /**
     * 里程公里数总数
     */
    @SuppressLint("SetTextI18n")
    fun showMileage(mileage: Double) {
        // The whole part comes from getMeter2kilometer, and the part after the dot is the
        // sub-kilometre remainder divided by ten. For 12345.6, that is 345.6 / 10 → 34.
        tv_distance.text =
            "${mileage.toInt().getMeter2kilometer().toInt()}.${(mileage % 1000 / 10).toInt().getFormatTimeCount()}"
    }

    /**
     * 更改开始\暂停巡检状态
     */
    fun switchState(isRunning: Boolean) {
        // Keeps the selected flag and the label in step, so the click handler above reads the same
        // state the presenter last reported.
        tv_control.isSelected = isRunning
        tv_control.text =
            App.app.getString(if (tv_control.isSelected) R.string.pause else R.string.start)
    }


    private val localStyle by lazy {
        MyLocationStyle().apply {
            // Follows the user's location without recentring the map, updates every 5000 ms and
            // hides the accuracy circle by making it transparent.
            myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER)
            interval(5000)
            strokeColor(Color.TRANSPARENT) //设置定位蓝点精度圆圈的边框颜色的方法
            radiusFillColor(Color.TRANSPARENT) //设置定位蓝点精度圆圈的填充颜色的方法
        }
    }

    // Built during field initialisation with this activity, so it exists before initViews calls
    // into it.
    private val presenter: WaterQualityTaskPresenter = WaterQualityTaskPresenter(this)
    override fun getPresenter(): WaterQualityTaskPresenter = presenter

    companion object {
        /**
         * The extra keys are private, so start() is the only way to fill them consistently with
         * the lazy readers above.
         */
        private const val KEY_DATA = "KEY_DATA"
        /**
         * 任务状态：
         * 0.未开始   1.进行中  2.暂停  3.完成
         */
        const val INSPECTION_STATE_NO_PROCEED = 0//没有进行
        /**
         * These values are 0 to 3 in the order the doc comment lists them.
         */
        const val INSPECTION_STATE_PROCEEDED = 1//进行中
        const val INSPECTION_STATE_PAUSE = 2//暂停状态
        const val INSPECTION_STATE_DONE = 3//完成
        private const val KEY_RESOURCE = "KEY_RESOURCE"

        @JvmStatic
        fun start(context: Context, data: InspectionTaskModel, resources: ArrayList<ResourceModel>) {
            // Both extras are required. Leaving either out makes the lazy !! readers throw when
            // the activity initialises.
            context.startActivity(
                Intent(context, WaterQualityTaskActivity::class.java)
                    .putExtra(KEY_DATA, data)
                    .putParcelableArrayListExtra(KEY_RESOURCE, resources)
            )
        }
    }
}
