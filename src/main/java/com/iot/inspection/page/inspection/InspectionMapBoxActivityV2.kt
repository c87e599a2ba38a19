/*
 * Shows one inspection task on a Mapbox map and lets the user run it. The task model and its
 * resource list come from the launching intent. Route resources are drawn as polylines, point
 * resources as labelled markers, and the camera is centred on them. The selected state of
 * tv_control is the shared running flag: it decides whether problems can be reported and whether
 * the control button pauses or restarts. The public show and switch methods update the distance,
 * time, control and problem-count views, and a task-complete bus message pauses the task and opens
 * its record screen.
 */
package com.iot.inspection.page.inspection

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ConvertUtils
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.MapBaseMvpActivity
import com.iot.inspection.ext.Permission
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.TaskCompleteMessage
import com.iot.inspection.ext.createAppPolyline
import com.iot.inspection.ext.getFormatTimeCount
import com.iot.inspection.ext.getMeter2kilometer
import com.iot.inspection.page.inspection.problems.TaskProblemsActivity
import com.iot.inspection.page.inspectionrecord.InspectionRecordMapBoxActivityV2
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

import timber.log.Timber

@Suppress("IMPLICIT_CAST_TO_ANY")
class InspectionMapBoxActivityV2 : MapBaseMvpActivity<InspectionMapBoxPresenterV2>() {


    override fun getMapView(): MapView = map_view

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        // Reading data here forces the lazy intent lookup, so a missing KEY_DATA extra fails at
        // this point. The presenter already exists because it is created as a property when the
        // activity is constructed.
        presenter.initData(data)
    }

    private val devicePolicyManager by lazy { getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager }

    /**
     * Assigned only in onMapInitialized, so initResource and any other map access must come after
     * that callback.
     */
    private lateinit var mapboxMap: MapboxMap

    override fun onMapInitialized(mapboxMap: MapboxMap) {
        this.mapboxMap = mapboxMap
        // Must follow the assignment above, because initResource draws straight onto mapboxMap.
        initResource()
        setShowBaseHeader(false)

        headerView.setBackClickListener { onBackPressed() }
        headerView.setRightClickListener {
            startActivity(Intent(this, MessageActivity::class.java))
        }

        tv_report.setOnClickListener {
            // A selected control means the inspection is running, so reporting problems is only
            // allowed while the task is active.
            if (tv_control.isSelected) {
                TaskProblemsActivity.start(this, data)
            } else {
                Toast.makeText(
                    App.app.applicationContext,
                    App.app.getString(R.string.not_wroking_report_error),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        tv_control.setOnClickListener {
            // This only asks the presenter to change state; the button's look changes only when
            // switchState is called.
            if (tv_control.isSelected) {
                presenter.pauseInspection()

            } else {
                presenter.reStartInspection()
            }
        }

        tv_lock_screen.setOnClickListener {
            Permission.checkAppPermission(this) {
                // lockNow needs this app to be an active device admin. Otherwise the system
                // admin-activation screen is opened for the same receiver component, with request
                // code 1.
                if (devicePolicyManager.isAdminActive(deviceComponentName)) {
                    devicePolicyManager.lockNow() //锁屏



                } else { //没有设备管理权限，需要用户授权激活超级管理员权限
                    val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                    intent.putExtra(
                        DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                        deviceComponentName
                    )
                    startActivityForResult(intent, 1)
                }
            }
        }

        // Each completed-task message pauses the inspection first and then opens the record screen
        // for the same ticket number.
        disposes += RxBus.register<TaskCompleteMessage>().subscribe {
            presenter.pauseInspection()
            InspectionRecordMapBoxActivityV2.start(this, data.ticketNo)
        }
    }

    /**
     * Names the DeviceMangerBc receiver. The same component is used both to check admin status and
     * to request activation, so the two always agree.
     */
    private val deviceComponentName by lazy {
        ComponentName(
            App.app,
            DeviceMangerBc::class.java
        )
    }

    private val inspectionPointInfoWindowAdapter by lazy {
        InspectionPointInfoWindowAdapter(this)
    }

    /**
     * Both extras are read with !!, so launching without them throws. start() supplies both.
     */
    private val data by lazy { intent.getParcelableExtra<InspectionTaskModel>(KEY_DATA)!! }
    private val resourceList by lazy { intent.getParcelableArrayListExtra<ResourceModel>(KEY_RESOURCE)!! }

    /**
     * groupBy keeps first-appearance order, and both groups set the camera. If routes and points
     * are both present, the camera ends on whichever type appears later in resourceList.
     */
    private fun initResource() {

        resourceList
            .groupBy { if (it.isRoute()) "Line" else "Point" }
            .forEach { (type, items) ->

                if (type == "Line") {

                    items.forEach { item ->
                        val polylineOptions = mapboxMap.createAppPolyline()
                        // Each coordinate pair is stored longitude first, so index 1 becomes
                        // latitude and index 0 becomes longitude.
                        item.getCoordinate()?.map{ coordinate ->
                            LatLng(
                                coordinate[1],
                                coordinate[0]
                            )
                        }.also {
                            polylineOptions.addAll(it)
                            mapboxMap.addPolyline(polylineOptions)
                        }
                    }

                    // Every route's points are merged into one list for centring, and a route with
                    // no coordinates adds nothing.
                    items
                        /* 将所有的坐标点取出 */
                        .map { item ->
                            item.getCoordinate()
                                ?.map { coordinate ->
                                    LatLng(
                                        coordinate[1],
                                        coordinate[0]
                                    )
                                } ?: emptyList()
                        }
                        .flatten()
                        .run {

                            // With at least one point, the camera centres on
                            // MapUtils.getCenterPoint at zoom 13. With none, it falls back to the
                            // app's last location. If that is null too, the let below is skipped
                            // and the camera stays where it was.
                            if (isNotEmpty()) {
                                CameraPosition.Builder()
                                    .target(MapUtils.getCenterPoint(this))
                                    .zoom(13.0)
                                    .build()
                            } else {
                                App.app.lastLocation?.run {
                                    CameraPosition.Builder()
                                        .target(LatLng(this.latitude, this.longitude))
                                        .zoom(13.0)
                                        .build()
                                }
                            }
                        }
                        ?.let { mapboxMap.cameraPosition = it }
                }

                // A point resource uses only its first coordinate pair, and resources without
                // coordinates are filtered out before markers are built.
                if (type == "Point") {
                    items
                        .filter { it.getCoordinate() != null }
                        .map { item->
                            MarkerOptions().apply {
                                position(
                                    LatLng(
                                        (item.getCoordinate()!![0][1]),
                                        (item.getCoordinate()!![0][0])
                                    )
                                )
                                Timber.d("addMarkers         ${(item.getCoordinate()!![0])}")
                                title(item.patrolPointName?:"")
                                snippet(item.remark?:"")

                                // A fresh bitmap is rendered for every marker, so each marker
                                // carries its own name label.
                                icon(
                                    IconFactory.getInstance(this@InspectionMapBoxActivityV2)
                                        .fromBitmap(createResourceIcon(item.patrolPointName?:""))
                                )
                            }
                        }
                        .run {
                            mapboxMap.addMarkers(this)
                        }
                    // The centre is computed from the same filtered first-coordinate positions
                    // used for the markers, at the same zoom 13 as routes.
                    CameraPosition.Builder()
                        .target(
                            MapUtils.getCenterPoint(
                                items
                                    .filter { it.getCoordinate() != null }
                                    .map {
                                        LatLng(
                                            it.getCoordinate()!![0][1],
                                            it.getCoordinate()!![0][0]
                                        )
                                    }
                            )
                        )
                        .zoom(13.0)
                        .apply { mapboxMap.cameraPosition = build() }
                }
            }
    }

    /**
     * Inflates the marker layout with no parent, fills in the fixed point icon and the title, and
     * renders the view to a bitmap with ConvertUtils.view2Bitmap.
     */
    private fun createResourceIcon(title: String): Bitmap {

        val view = LayoutInflater.from(this).inflate(R.layout.layout_resource_marker, null)
        view.findViewById<ImageView>(R.id.img_type).setImageResource(R.mipmap.point)
        view.findViewById<TextView>(R.id.tv_title).text = title
        return ConvertUtils.view2Bitmap(view)
    }

    fun showMileage(mileage: Double) {
        // The part after the dot is the metres mod 1000 in tens, truncated, e.g. 12345.0 gives 34.
        tv_distance.text = "${mileage.toInt().getMeter2kilometer().toInt()}.${(mileage % 1000 / 10).toInt().getFormatTimeCount()}"
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For example, 3,723,000 gives 1, 2 and
     * 3, each passed through getFormatTimeCount. Hours are not wrapped at 24.
     */
    fun showTime(time: Long) {
        tv_time_cost.text =
            (time / (1000 * 60 * 60)).toInt().getFormatTimeCount() + ":" +
                    ((time % (1000 * 60 * 60) / (1000 * 60))).toInt().getFormatTimeCount() + ":" +
                    (((time % (1000 * 60)) / 1000)).toInt().getFormatTimeCount()
    }


    /**
     * The only place in this activity that sets the running flag. Selected shows the pause label,
     * and unselected shows the start label.
     */
    fun switchState(select: Boolean) {
        tv_control.isSelected = select
        tv_control.text = if (tv_control.isSelected) App.app.getString(R.string.pause) else App.app.getString(R.string.start)
    }

    fun showProblemCount(count: Int) {
        tv_problem_count.text = count.toString()
    }

    /**
     * Built with this activity and handed out through getPresenter, so the base class and this
     * activity share one instance.
     */
    private val presenter = InspectionMapBoxPresenterV2(this)

    override fun getPresenter(): InspectionMapBoxPresenterV2 = presenter

    override fun onResume() {
        super.onResume()
        // Re-queries the ticket's problems each time the screen returns to the front, for example
        // after coming back from the report screen.
        presenter.taskProblems(data.ticketNo)
    }

    override fun getLayoutRes(): Int = R.layout.activity_inspection_map_box

    companion object {

        private const val KEY_DATA = "KEY_DATA"

        private const val KEY_RESOURCE = "KEY_RESOURCE"

        /**
         * Public inspection state codes, numbered 0 to 3: not started, in progress, paused and
         * done.
         */
        const val INSPECTION_STATE_NO_PROCEED = 0
        const val INSPECTION_STATE_PROCEEDED = 1
        const val INSPECTION_STATE_PAUSE = 2

        const val INSPECTION_STATE_DONE = 3

        /**
         * Puts both the task model and the resource list into the intent, because the lazy
         * properties above require both extras.
         */
        @JvmStatic
        fun start(context: Context, model: InspectionTaskModel, resources: ArrayList<ResourceModel>) =
            context.startActivity(
                Intent(context, InspectionMapBoxActivityV2::class.java)
                    .putExtra(KEY_DATA, model)
                    .putParcelableArrayListExtra(KEY_RESOURCE, resources)
            )
    }
}
