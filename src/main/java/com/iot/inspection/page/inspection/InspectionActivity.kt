/*
 * Runs a live inspection screen built on an AMap map that shows the task's route lines and point
 * markers, while InspectionPresenter pushes mileage, elapsed time, problem count and run state
 * back through the public show and switch methods. The task model and resource list come from the
 * launching intent, so the activity must be opened through start. The buttons pause or restart the
 * presenter, open the checklist only while running, and lock the screen through device admin. A
 * TaskCompleteMessage on RxBus pauses the run and opens the record screen. Each lifecycle callback
 * is forwarded to map_view.
 */
package com.iot.inspection.page.inspection

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.widget.Toast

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
import com.iot.inspection.ext.TaskCompleteMessage
import com.iot.inspection.ext.createAppPolyline
import com.iot.inspection.ext.getFormatTimeCount
import com.iot.inspection.ext.getMeter2kilometer
import com.iot.inspection.page.inspection.checklist.InspectionCheckListActivity
import com.iot.inspection.page.inspectionrecord.InspectionRecordActivity
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.page.inspectiontask.ResourceModel
import com.iot.inspection.page.message.MessageActivity
import com.iot.inspection.receiver.DeviceMangerBc
import com.iot.inspection.widget.InspectionPointInfoWindowAdapter

import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_inspection.*

class InspectionActivity : BaseMVPActivity<InspectionPresenter>() {
    companion object {

        const val INSPECTION_STATE_NO_PROCEED = 0

        const val INSPECTION_STATE_PROCEEDED = 1

        const val INSPECTION_STATE_PAUSE = 2

        const val INSPECTION_STATE_DONE = 3

        /**
         * These extra keys are shared by start and by the lazy data and resourceList readers.
         */
        private const val KEY_DATA = "KEY_DATA"

        private const val KEY_RESOURCE = "KEY_RESOURCE"

        @JvmStatic
        fun start(context: Context, model: InspectionTaskModel, resources: ArrayList<ResourceModel>) {
            context.startActivity(Intent(context, InspectionActivity::class.java)
                    .putExtra(KEY_DATA, model)
                    .putParcelableArrayListExtra(KEY_RESOURCE, resources))
        }
    }

    // Assigned once in initMap; the isInitialized guard keeps a later call from replacing it.
    lateinit var map: AMap

    private val deviceComponentName by lazy {
        ComponentName(App.app, DeviceMangerBc::class.java)
    }

    private val devicePolicyManager by lazy {
        getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    }

    // Registered as the location-change callback, but its body is empty, so location updates run
    // no code in this activity.
    private val localChangedListener = AMap.OnMyLocationChangeListener {
    }

    private val inspectionPointInfoWindowAdapter by lazy {
        InspectionPointInfoWindowAdapter(this)
    }

    override fun getPresenter() = presenter

    override fun getLayoutRes() = R.layout.activity_inspection

    private val data by lazy {
        intent.getParcelableExtra<InspectionTaskModel>(KEY_DATA)!!
    }

    private val resourceList by lazy {
        intent.getParcelableArrayListExtra<ResourceModel>(KEY_RESOURCE)!!
    }

    // Rotating location mode, refreshed every 10,000 ms (1000 * 10L), with the accuracy circle's
    // stroke and fill made transparent.
    private val localStyle by lazy {
        MyLocationStyle().apply {
            // 设置定位的类型
            myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE)
            interval(1000 * 10L)
            strokeColor(Color.TRANSPARENT)
            radiusFillColor(Color.TRANSPARENT)
        }
    }

    private val presenter = InspectionPresenter(this)

    // initMap runs first because it needs savedInstanceState for map_view.onCreate;
    // presenter.initData runs last, after the listeners and bus subscription are in place.
    override fun initViews(savedInstanceState: Bundle?) {
        initMap(savedInstanceState)
        setShowBaseHeader(false)
        headerView.setBackClickListener {
            onBackPressed()
        }
        headerView.setRightClickListener {
            startActivity(Intent(this, MessageActivity::class.java))
        }
        tv_report.setOnClickListener {
            // The selected state of tv_control serves as the running flag, and only switchState
            // sets it.
            if (tv_control.isSelected) {
                InspectionCheckListActivity.start(this@InspectionActivity, data)
            } else {
                Toast.makeText(App.app.applicationContext, App.app.getString(R.string.not_wroking_report_error), Toast.LENGTH_SHORT).show()
            }
        }

        tv_control.setOnClickListener {
            // A tap asks the presenter to toggle; the button's label changes only when switchState
            // is called.
            if (tv_control.isSelected) {
                presenter.pauseInspection()
            } else {
                presenter.reStartInspection()
            }
        }

        tv_lock_screen.setOnClickListener {
            // Without admin rights it asks for them with request code 1; once they are granted, a
            // later tap locks the device.
            if (devicePolicyManager.isAdminActive(deviceComponentName)) {
                devicePolicyManager.lockNow()
            } else {
                startActivityForResult(Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                        .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceComponentName),
                        1)
            }
        }
        // The subscription is held in disposes. On each completion message the run is paused
        // before the record screen opens for this ticket.
        disposes += RxBus.bus
                .ofType(TaskCompleteMessage::class.java)
                .doOnError { it.printStackTrace() }
                .subscribe {
                    presenter.pauseInspection()
                    InspectionRecordActivity.start(this@InspectionActivity, data.ticketNo)
                }
        presenter.initData(data)
    }

    fun showMileage(mileage: Double) {
        // The digits after the dot are the metres left over in tens: 12345.6 m gives 12345.6 %
        // 1000 = 345.6, then /10 = 34.56, then 34, which getFormatTimeCount formats.
        tv_distance.text = "${mileage.toInt().getMeter2kilometer().toInt()}.${(mileage % 1000 / 10).toInt().getFormatTimeCount()}"
    }

    // Converts milliseconds to h:min:s. For example, 3,725,000 ms gives h = 1, min = 125,000 /
    // 60,000 = 2 and s = 5,000 / 1000 = 5, each passed through getFormatTimeCount.
    fun showTime(time: Long) {
        val h = (time / (1000 * 60 * 60)).toInt()
        val min = (time % (1000 * 60 * 60) / (1000 * 60)).toInt()
        val s = (time % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        tv_time_cost.text = "${h.getFormatTimeCount()}:${min.getFormatTimeCount()}:${s.getFormatTimeCount()}"
    }

    fun showProblemCount(count:Int){
        tv_problem_count.text = count.toString()
    }

    fun switchState(selected: Boolean) {
        tv_control.isSelected = selected
        // The label shows the action a tap will take: pause while running, start while stopped.
        tv_control.text = if (tv_control.isSelected)
            App.app.getString(R.string.pause)
        else
            App.app.getString(R.string.start)
    }

    private fun initMap(savedInstanceState: Bundle?) {
        map_view.onCreate(savedInstanceState)
        if (!this::map.isInitialized) {
            map = map_view.map
        }
        val uiSettings = map.uiSettings
        uiSettings.isMyLocationButtonEnabled = false
        uiSettings.isZoomControlsEnabled = false
        // zoomTo sets the absolute level 16.
        map.moveCamera(CameraUpdateFactory.zoomTo(16f))
        // 设置当前定位的模式
        map.myLocationStyle = localStyle
        // 设置当前定位是否可见，false表示不可见
        map.isMyLocationEnabled = true
        // 设置窗口适配器
        map.setInfoWindowAdapter(inspectionPointInfoWindowAdapter)
        // 设置本地定位数据变化时的回调
        map.setOnMyLocationChangeListener(localChangedListener)

        // Resources are split by isRoute: routes become polylines and every other resource becomes
        // a marker.
        val lineModels = mutableListOf<ResourceModel>()
        val pointModels = mutableListOf<ResourceModel>()

        resourceList.forEach {
            if (it.isRoute()) {
                lineModels.add(it)
            } else {
                pointModels.add(it)
            }
        }
        lineModels.forEach {
            val line = map.createAppPolyline()
            // Coordinates are stored as [longitude, latitude] pairs, so the indices are swapped
            // for LatLng(lat, lng).
            line.addAll(it.getCoordinate()?.map {
                LatLng(it[1], it[0])
            })
            map.addPolyline(line)
        }
        if (pointModels.isNotEmpty()) {
            // Points whose coordinates are null are dropped, and only the first pair places the
            // marker. The true flag asks the map to move the camera to the added markers.
            map.addMarkers(ArrayList(pointModels.filter {
                it.getCoordinate() != null
            }.map {
                val markerOptions = MarkerOptions()
                it.getCoordinate()!![0].apply {
                    markerOptions.position(LatLng(this[1], this[0]))
                }
                markerOptions.apply {
                    // A null name or remark falls back to fixed text.
                    title(it.patrolPointName ?: "名字")
                    snippet(it.remark ?: "sdsad")
                    perspective(true)
                    // Shifts the info window 70 pixels vertically relative to the marker.
                    setInfoWindowOffset(0, 70)
                    icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                            resources,
                            R.mipmap.marker_end)))
                }
            }), true)
        }
    }

    // MapView needs its own lifecycle calls to render, pause and release its resources.
    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        map_view.onDestroy()
    }

    // Saving the map state lets map_view.onCreate restore it in initMap.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map_view.onSaveInstanceState(outState)
    }
}
