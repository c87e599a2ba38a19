/*
 * Shows a finished inspection record on a Mapbox map. start passes the ticket number as an intent
 * extra. Once the map is ready, onMapInitialized asks the presenter to load the task, and the
 * presenter calls initTask back with the first returned record. initTask fills the summary views,
 * gives the check items to two lists, and centres the camera on the route, which it draws as a
 * polyline. mapboxMap is lateinit and set only in onMapInitialized, so initTask must not run
 * before the map exists.
 */
package com.iot.inspection.page.inspectionrecord

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.MapBaseMvpActivity
import com.iot.inspection.config.AuthStore
import com.iot.inspection.ext.GlideApp
import com.iot.inspection.ext.createAppPolyline
import com.iot.inspection.ext.getMeter2kilometer
import com.iot.inspection.ext.gson
import com.iot.inspection.page.inspectiontask.CheckItemModel
import com.iot.inspection.page.inspectiontask.CheckItemState
import com.iot.inspection.page.inspectiontask.InspectionTaskMapBoxActivity
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.page.inspectiontask.MapRouteCoordinateModel
import com.iot.inspection.utils.MapUtils
import com.iot.inspection.widget.ItemView
import com.mapbox.mapboxsdk.annotations.PolylineOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import kotlinx.android.synthetic.main.activity_inspection_record_map_box.*

class InspectionRecordMapBoxActivity : MapBaseMvpActivity<InspectionRecordMapBoxPresenter>() {

    companion object {
        private const val KEY_TASK_ID = "key_taskId"
        @JvmStatic
        fun start(context: Context, ticketNo: String) {
            val starter = Intent(context, InspectionRecordMapBoxActivity::class.java).putExtra(KEY_TASK_ID, ticketNo)
            context.startActivity(starter)
        }
    }

    private lateinit var mapboxMap: MapboxMap

    // The !! throws if the extra is missing; an empty string is allowed but makes onMapInitialized
    // skip loading.
    private val ticketNo by lazy { intent.getStringExtra(KEY_TASK_ID)!! }
    private val contentsAdapter by lazy { InspectionContentsAdapter() }
    // The schedule list reuses the task screen's check-item adapter and stays empty until initTask
    // supplies data.
    private val scheduleAdapter by lazy { InspectionTaskMapBoxActivity.CheckItemAdapter(arrayListOf()) }

    private val presenter: InspectionRecordMapBoxPresenter = InspectionRecordMapBoxPresenter(this)

    override fun getMapView(): MapView = map_view

    override fun onMapInitialized(mapboxMap: MapboxMap) {
        this.mapboxMap = mapboxMap

        // Loading starts here rather than in initViews because initTask writes to mapboxMap, which
        // is assigned just above.
        if (ticketNo.isNotEmpty()) presenter.loadTask(ticketNo)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        setShowBaseHeader(false)

        rv_inspection_contents.layoutManager = LinearLayoutManager(this@InspectionRecordMapBoxActivity)
        rv_inspection_contents.adapter = contentsAdapter

        header.setBackClickListener {
            onBackPressed()
        }

        rv_inspection_schedule.layoutManager = LinearLayoutManager(this@InspectionRecordMapBoxActivity)
        rv_inspection_schedule.adapter = scheduleAdapter

        // infoRefresh repeats the same circular avatar load for a user-info object passed to it
        // later, while the block below covers user info already cached in AuthStore.
        infoRefresh = {
            GlideApp.with(this@InspectionRecordMapBoxActivity)
                .load(it.headImage)
                .placeholder(R.mipmap.user)
                .circleCrop()
                .into(img_avatar)
        }
        AuthStore.userInfo?.also {
            GlideApp.with(this@InspectionRecordMapBoxActivity)
                .load(it.headImage)
                .placeholder(R.mipmap.user)
                .circleCrop()
                .into(img_avatar)
        }
    }

    fun initTask(inspectionTaskModel: InspectionTaskModel) {
        inspectionTaskModel.apply {
            journey?.also { tv_distance.text = String.format(App.app.getString(R.string.double_2), journey.getMeter2kilometer()) }
            // Non-positive values show "0"; otherwise the value shown is consuming divided by 60.
            consuming?.also { tv_time_spent.text = if (consuming > 0) (consuming/60).toString() else "0" }
            // Keeps the second space-separated field, so a value shaped like "yyyy-MM-dd HH:mm:ss"
            // shows only "HH:mm:ss"; null shows empty text.
            tv_start_time.text = startTime?.split(" ")?.get(1) ?: ""
            tv_end_time.text = endTime?.split(" ")?.get(1) ?: ""
            // items in state 2 are counted as problems
            checkItems?.takeIf { it.isNotEmpty() }?.also { tv_problem_count.text = it.count { it.state == CheckItemState.STATE_ERROR }.toString() }
            iv_plan_code.setSecondText(ticketNo)
            iv_project_name.setSecondText(ticketTitle)
            iv_inspection_content.setSecondText(remark ?: "")

            // Both lists receive the same check-item list; a null or empty list leaves both
            // adapters with their current data.
            checkItems?.takeIf { it.isNotEmpty() }?.also {
                scheduleAdapter.setNewData(it)
                contentsAdapter.setNewData(it)
            }

            // coords is a JSON string parsed into a MapRouteCoordinateModel whose coordinates are
            // pairs of numbers.
            coords?.also {
                gson.fromJson(it, MapRouteCoordinateModel::class.java)?.also { model->
                    // coordinates are stored as [longitude, latitude]
                    val cameraPosition = CameraPosition.Builder()
                        .target(MapUtils.getCenterPoint(model.coordinates.map { LatLng(it[1], it[0]) }))
                        .zoom(13.0)
                        .build()
                    // The camera jumps directly to the route's centre point at zoom 13, with no
                    // animation.
                    mapboxMap.cameraPosition = cameraPosition

                    // A line needs at least two points, so a single-point route only centres the
                    // camera.
                    if (model.coordinates.size > 1) {
                        val polylineOptions: PolylineOptions =
                            mapboxMap.createAppPolyline()
                        polylineOptions.addAll(model.coordinates.map { LatLng(it[1], it[0]) })
                        mapboxMap.addPolyline(polylineOptions)
                    }
                }
            }
        }
    }

    override fun getPresenter(): InspectionRecordMapBoxPresenter = presenter

    override fun getLayoutRes(): Int = R.layout.activity_inspection_record_map_box

    // Each row shows the check item's name as its title and its remark as its second text, using
    // empty text for nulls.
    class InspectionContentsAdapter : BaseQuickAdapter<CheckItemModel, BaseViewHolder>(R.layout.item_inspection_record_contents_item) {
        override fun convert(helper: BaseViewHolder, item: CheckItemModel?) {
            item?.also {
                helper.getView<ItemView>(R.id.iv_item).apply {
                    this.titleText = it.checkItemName ?: ""
                    this.setSecondText(it.remark ?: "")
                }
            }
        }

    }
}
