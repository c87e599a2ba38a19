/*
 * Shows an inspection task on a Mapbox map, drawing route resources as polylines and point
 * resources as labelled bitmap markers, then reports progress sent back by the presenter. The task
 * and the resource list arrive as parcelable intent extras through start. initViews passes the
 * task to the presenter, and onMapInitialized draws the resources and wires the buttons. The
 * presenter updates the screen through showMileage, showTime, switchState and showProblemCount.
 * The selected state of tv_control, set by switchState, decides whether reporting is allowed and
 * whether the control button pauses or restarts. A TaskCompleteMessage on RxBus pauses the
 * inspection and opens the record screen for data.ticketNo.
 */
package com.iot.inspection.page.inspection

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ConvertUtils
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.MapBaseMvpActivity
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.TaskCompleteMessage
import com.iot.inspection.ext.createAppPolyline
import com.iot.inspection.ext.getFormatTimeCount
import com.iot.inspection.ext.getMeter2kilometer
import com.iot.inspection.page.inspection.checklist.InspectionCheckListActivity
import com.iot.inspection.page.inspectionrecord.InspectionRecordMapBoxActivity
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.page.inspectiontask.ResourceModel
import com.iot.inspection.page.message.MessageActivity
import com.iot.inspection.receiver.DeviceMangerBc
import com.iot.inspection.utils.MapUtils
import com.iot.inspection.widget.InspectionPointInfoWindowAdapter
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap

import io.reactivex.rxkotlin.plusAssign

import kotlinx.android.synthetic.main.activity_inspection_map_box.*
import kotlinx.android.synthetic.main.layout_resource_marker.view.*

import timber.log.Timber

class InspectionMapBoxActivity : MapBaseMvpActivity<InspectionMapBoxPresenter>() {
    private lateinit var mapboxMap: MapboxMap
    override fun getMapView(): MapView = map_view
    /**
     * Built from the DeviceMangerBc receiver class and used both to check whether device admin is
     * active and to request activation.
     */
    private val deviceComponentName: ComponentName by lazy { ComponentName(App.app, DeviceMangerBc::class.java) }
    private val devicePolicyManager: DevicePolicyManager by lazy { getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager }

    //初始化巡视点汽泡
    private val inspectionPointInfoWindowAdapter: InspectionPointInfoWindowAdapter by lazy { InspectionPointInfoWindowAdapter(this) }

    override fun onMapInitialized(mapboxMap: MapboxMap) {
        // Must be assigned before initResource runs, because that method reads this lateinit
        // field.
        this.mapboxMap = mapboxMap
        initResource()
        setShowBaseHeader(false)
        headerView.setBackClickListener { onBackPressed() }
        headerView.setRightClickListener { startActivity(Intent(this, MessageActivity::class.java)) }
        tv_report.setOnClickListener {
            // A selected tv_control means the inspection is running (switchState(true) shows the
            // pause label), so reporting is only opened in that state.
            if (tv_control.isSelected)
                InspectionCheckListActivity.start(this, data)
            else
                Toast.makeText(App.app.applicationContext, App.app.getString(R.string.not_wroking_report_error), Toast.LENGTH_SHORT).show()
        }
        tv_control.setOnClickListener { if (tv_control.isSelected) presenter.pauseInspection() else presenter.reStartInspection() }
        tv_lock_screen.setOnClickListener {
            // lockNow needs an active device admin; without one the system activation screen is
            // shown instead, and a later tap can lock once the user agrees.
            if (devicePolicyManager.isAdminActive(deviceComponentName)) {
                devicePolicyManager.lockNow()
            } else {
                // 使用隐式意图调用系统方法来激活指定的设备管理员
                val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceComponentName)
                startActivityForResult(intent, 1)
            }
        }

        // The subscription is kept in disposes; a completion message pauses the inspection before
        // moving to the record screen.
        disposes += RxBus.register<TaskCompleteMessage>().subscribe {
            presenter.pauseInspection()
            InspectionRecordMapBoxActivity.start(this, data.ticketNo)
        }
    }

    private fun initResource() {
        // Coordinates are stored as [longitude, latitude] pairs, which is why every LatLng is
        // built from index 1 and then index 0.
        resourceList.groupBy { if (it.isRoute()) "Line" else "Point" }.forEach { (type, list) ->
            if (type == "Line")
                list.forEach {
                    val polyLineOption = mapboxMap.createAppPolyline()
                    polyLineOption.addAll(it.getCoordinate()?.map { LatLng(it[1], it[0]) })
                    mapboxMap.addPolyline(polyLineOption)
                }
            if (type == "Point") {
                // Resources without coordinates are skipped, and each marker sits on the first
                // coordinate pair of its resource.
                val options = list.filter { it.getCoordinate() != null }.map {
                    MarkerOptions().position(it.getCoordinate()!![0].let { point -> Timber.d("addMarkers         $point");LatLng(point[1], point[0]) })
                            .icon(IconFactory.getInstance(this).fromBitmap(createResourceIcon(it.patrolPointName ?: "")))
                }
                mapboxMap.addMarkers(options)
                // Centers the camera at zoom 13 on MapUtils.getCenterPoint of the same marker
                // positions; it only runs when a Point group exists, so a list of only routes
                // leaves the camera unchanged.
                mapboxMap.cameraPosition = CameraPosition.Builder().target(MapUtils.getCenterPoint(list.filter { it.getCoordinate() != null }.map { LatLng(it.getCoordinate()!![0][1], it.getCoordinate()!![0][0]) })).zoom(13.0).build()
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        presenter.initData(data)
    }

    /**
     * Inflates the marker layout, fills in the icon and title, and renders the view to a bitmap; a
     * null point name becomes an empty title.
     */
    private fun createResourceIcon(title: String): Bitmap {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_resource_marker, null)
        view.img_type.setImageResource(R.mipmap.point)
        view.findViewById<TextView>(R.id.tv_title).text = title
        return ConvertUtils.view2Bitmap(view)!!
    }

    /**
     * Read lazily on first use; the !! throws if the activity was opened without the extras that
     * start puts in.
     */
    private val data by lazy { intent.getParcelableExtra<InspectionTaskModel>(KEY_DATA)!! }
    private val resourceList by lazy { intent.getParcelableArrayListExtra<ResourceModel>(KEY_RESOURCE)!! }
    fun showMileage(mileage: Double) {
        // The part after the point comes from the remainder in thousands: for 2345.0, 2345 % 1000
        // = 345, and 345 / 10 = 34.5, which is truncated to 34 before formatting.
        tv_distance.text = "${mileage.toInt().getMeter2kilometer().toInt()}.${(mileage % 1000 / 10).toInt().getFormatTimeCount()}"
    }

    fun showTime(time: Long) {
        // time is in milliseconds: 3,725,000 gives h = 1, a remainder of 125,000 that gives m = 2,
        // and 5,000 left that gives s = 5, each formatted by getFormatTimeCount.
        val h = (time / (60 * 60 * 1000)).toInt()
        val m = (time % (60 * 60 * 1000) / (60 * 1000)).toInt()
        val s = (time % (60 * 60 * 1000) % (60 * 1000) / 1000).toInt()
        tv_time_cost.text = "${h.getFormatTimeCount()}:${m.getFormatTimeCount()}:${s.getFormatTimeCount()}"
    }

    fun switchState(b: Boolean) {
        // true marks the inspection as running and shows the pause label; false shows the start
        // label.
        tv_control.isSelected = b
        tv_control.text = if (tv_control.isSelected) App.app.getString(R.string.pause) else App.app.getString(R.string.start)
    }

    fun showProblemCount(count: Int) {
        tv_problem_count.text = count.toString()
    }

    companion object {
        const val INSPECTION_STATE_NO_PROCEED: Int = 0
        const val INSPECTION_STATE_PROCEEDED: Int = 1
        const val INSPECTION_STATE_PAUSE: Int = 2
        const val INSPECTION_STATE_DONE: Int = 3

        private const val KEY_DATA = "KEY_DATA"
        private const val KEY_RESOURCE = "KEY_RESOURCE"
        @JvmStatic
        fun start(context: Context, model: InspectionTaskModel, resources: ArrayList<ResourceModel>) {
            // Both extras are needed, since data and resourceList are read with !!.
            context.startActivity(Intent(context, InspectionMapBoxActivity::class.java).putExtra(KEY_DATA, model).putParcelableArrayListExtra(KEY_RESOURCE, resources))
        }

    }

    /**
     * Created when the activity is constructed, with this activity as its view.
     */
    private val presenter = InspectionMapBoxPresenter(this)
    override fun getPresenter() = presenter


    override fun getLayoutRes(): Int = R.layout.activity_inspection_map_box
}
