/*
 * Shows one inspection task's details, check items and route or point resources on a Mapbox map,
 * then hands off to the live inspection screen. onMapInitialized stores the map, fills the header
 * views and asks the presenter for check items and locations. Results come back through
 * loadCheckItemsSuccess, which fills the list, and loadLocalSuccess, which draws polylines and
 * markers and records resourceList. The start button needs resourceList to be set first. It may
 * show the special-work popup, then goes through startInspection to startInspectionSuccess, which
 * marks the task working, posts a refresh message and opens InspectionMapBoxActivity.
 */
package com.iot.inspection.page.inspectiontask

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.MapBaseMvpActivity
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.TaskStateRefreshMessage
import com.iot.inspection.ext.createAppPolyline
import com.iot.inspection.page.inspection.InspectionMapBoxActivity
import com.iot.inspection.utils.MapUtils
import com.iot.inspection.widget.CheckItemErrorView
import com.iot.inspection.widget.InspectionPointInfoWindowAdapter
import com.iot.inspection.widget.SpecialWorkTipsPop
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import kotlinx.android.synthetic.main.activity_inspection_task_map_box.*
import timber.log.Timber

class InspectionTaskMapBoxActivity : MapBaseMvpActivity<InspectionTaskMapBoxPresenter>() {
    /**
     * Built with this activity at construction time, so it exists before onMapInitialized issues
     * any request.
     */
    private val presenter = InspectionTaskMapBoxPresenter(this)
    override fun getPresenter() = presenter
    override fun getLayoutRes() = R.layout.activity_inspection_task_map_box
    override fun getMapView(): MapView {
        return findViewById(R.id.map_view)
    }

    /**
     * Assigned only in resourceAddMap, so it stays unset when no stations or an empty list arrive.
     * It must be set before startInspectionSuccess copies it; the start button ensures this by
     * checking isInitialized.
     */
    private lateinit var resourceList: List<ResourceModel>

    /**
     * Back press and outside touches cannot close this popup. Its acknowledge callback is the only
     * path here that starts the inspection and dismisses it.
     */
    private val specialWorkTipsPop by lazy {
        SpecialWorkTipsPop(this).apply {
            setBackPressEnable(false)
            setAllowDismissWhenTouchOutside(false)
            onKnowClickCall = {
                startInspection()
                dismiss()
            }
        }
    }

    /**
     * Read once, on first access. The !! throws if the extra is missing, so the activity has to be
     * opened through gotoActivity. startInspectionSuccess later changes its state in place.
     */
    private val data: InspectionTaskModel by lazy {
        intent.getParcelableExtra<InspectionTaskModel>(KEY_DATA)!!
    }
    private val inspectionPointInfoWindowAdapter by lazy { InspectionPointInfoWindowAdapter(this) }
    /**
     * Starts empty and is refilled only by loadCheckItemsSuccess.
     */
    private val checkItemAdapter by lazy { CheckItemAdapter(arrayListOf()) }

    /**
     * Set at the top of onMapInitialized. resourceAddMap draws on it, so location results must
     * arrive after map initialization.
     */
    private lateinit var mapboxMap: MapboxMap

    override fun onMapInitialized(mapboxMap: MapboxMap) {
        this.mapboxMap = mapboxMap
        setShowBaseHeader(false)
        headerView.setBackClickListener {
            onBackPressed()
        }
        rv_inspection_task.layoutManager = LinearLayoutManager(this)
        rv_inspection_task.adapter = checkItemAdapter

        tv_task_name.text = data.ticketTitle
        item_start_time.setSecondText(data.planStartTime)
        item_end_time.setSecondText(data.planEndTime)

        // STATE_WAIT shows the start label; every other state shows the resume label.
        tv_start_inspection.text = if (data.state == TaskState.STATE_WAIT) App.app.getString(R.string.inspection_start) else App.app.getString(R.string.inspection_resume)
        tv_start_inspection.setOnClickListener {
            // A tap before locations have loaded only shows a toast and does not start anything.
            if (::resourceList.isInitialized) {
                if (data.isSpecialWork) {
                    specialWorkTipsPop.showPopupWindow()
                } else {
                    startInspection()
                }
            } else {
                Toast.makeText(App.app.applicationContext, App.app.getString(R.string.resource_not_initial), Toast.LENGTH_SHORT).show()
            }
        }
        // Both requests come after mapboxMap and the views are set, so their results have
        // something to draw into.
        presenter.loadCheckItems(data.ticketNo)
        presenter.loadLocation(data)
    }

    /**
     * A task already in STATE_WORKING skips the presenter and goes straight to the success path.
     * Any other state asks the presenter to start the task by ticketNo.
     */
    internal fun startInspection() {
        if (data.state == TaskState.STATE_WORKING) {
            startInspectionSuccess()
        } else {
            presenter.startInspection(data.ticketNo)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the popup window from outliving the destroyed activity.
        if (specialWorkTipsPop.isShowing) {
            specialWorkTipsPop.dismiss()
        }
    }

    fun loadLocalSuccess(stations: List<ResourceModel>?) {
        // A null or empty list leaves the map blank and resourceList unset, so the start button
        // keeps showing the toast.
        if (stations != null && stations.isNotEmpty()) {
            val resources = ArrayList<ResourceModel>()
            // Both branches add exactly one element, so each station is copied once, in its
            // original order.
            for (resourceModel in stations) {
                resources.addAll(
                        if (resourceModel.isRoute()) {
                            arrayListOf(resourceModel)
                        } else {
                            listOf(resourceModel)
                        }
                )
            }
            resourceAddMap(resources)
        }
    }

    private fun resourceAddMap(resourceList: List<ResourceModel>) {
        this.resourceList = resourceList
        // groupBy keeps the order in which keys first appear, and each group moves the camera.
        // With both groups present, the later group's camera move wins. For example, if the first
        // resource is a route, the point centre is applied last.
        resourceList
                .groupBy { if (it.isRoute()) "Line" else "Point" }
                .forEach {
                    if (it.key == "Line") {
                        it.value.forEach {
                            val polylineOptions = mapboxMap.createAppPolyline()
                            // Coordinates are stored longitude first, so a pair [116.4, 39.9]
                            // becomes LatLng(39.9, 116.4).
                            polylineOptions.addAll(it.getCoordinate()?.map { LatLng(it[1], it[0]) })
                            mapboxMap.addPolyline(polylineOptions)
                        }
                        // All route coordinates are flattened into one list to find a common
                        // centre. A route with null coordinate adds nothing, and the camera moves
                        // only if at least one pair remains.
                        val linePoints = it.value.map {
                            (it.getCoordinate()?.map { LatLng(it[1], it[0]) } ?: listOf())
                        }.fold(ArrayList<LatLng>()) { acc, latLngs ->
                            acc.also {
                                it.addAll(latLngs)
                            }
                        }

                        // Zoom 13 is centred on the middle of all route coordinates.
                        if (linePoints.isNotEmpty()) {
                            val changePosition = CameraPosition.Builder()
                                    .target(MapUtils.getCenterPoint(linePoints))
                                    .zoom(13.0)
                                    .build()
                            mapboxMap.cameraPosition = changePosition
                        }
                    }
                    if (it.key == "Point") {
                        // Resources with null coordinates get no marker. Each remaining point uses
                        // only its first coordinate pair.
                        mapboxMap.addMarkers(it.value.filter {
                            it.getCoordinate() != null
                        }.map {
                            val markerOptions = MarkerOptions()
                            val coordinate = it.getCoordinate()!![0]
                            markerOptions.position(LatLng(coordinate[1], coordinate[0]))
                            Timber.d("addMarkers         $coordinate")
                            // Missing names and remarks become empty title and snippet.
                            markerOptions.title(it.patrolPointName ?: "")
                            markerOptions.snippet(it.remark ?: "")

                            // The marker icon is rendered from a layout that carries the point's
                            // name.
                            markerOptions.icon(IconFactory.getInstance(this).fromBitmap(createResourceIcon(it.patrolPointName
                                    ?: "")))
                            markerOptions
                        })

                        // 巡检点  cameraPosition
                        val changePosition = CameraPosition.Builder()
                        // The camera centres on the same first-pair positions that were used for
                        // the markers.
                        changePosition.target(MapUtils.getCenterPoint(it.value.filter { it.getCoordinate() != null }.map {
                            val coordinate = it.getCoordinate()!![0]
                            LatLng(coordinate[1], coordinate[0])
                        }))
                        changePosition.zoom(13.0)
                        mapboxMap.cameraPosition = changePosition.build()
                    }
                }
    }

    fun loadCheckItemsSuccess(data: List<CheckItemModel>?) {
        // A null result leaves the current list untouched.
        if (data != null) {
            checkItemAdapter.setNewData(data)
        }
    }

    fun startInspectionSuccess() {
        // Setting the state in place means a later tap goes straight through startInspection
        // without calling the presenter again. The posted message carries the new state and ticket
        // number to RxBus subscribers.
        data.state = TaskState.STATE_WORKING
        RxBus.post(TaskStateRefreshMessage(data.state, data.ticketNo))
        // The next screen receives a new ArrayList copy of the resources, not this field itself.
        InspectionMapBoxActivity.start(this, data, ArrayList(resourceList))
    }

    /**
     * The library picks the row layout from each item's item type. Types 0, 1 and 2 are
     * registered, and convert handles each of them.
     */
    class CheckItemAdapter(data: MutableList<CheckItemModel>) : BaseMultiItemQuickAdapter<CheckItemModel, BaseViewHolder>(data) {

        init {
            addItemType(0, R.layout.item_inspection_task_check_item_no_check)
            addItemType(1, R.layout.item_inspection_task_check_item)
            addItemType(2, R.layout.item_inspection_task_check_item_error)
        }

        override fun convert(helper: BaseViewHolder, item: CheckItemModel?) {
            when (helper.itemViewType) {
                0 -> {// 0 没检查
                    helper.setText(R.id.tv_check_item_name, item?.checkItemName ?: "名字啊")
                }
                1 -> {// 1 已检查正常
                    helper.setText(R.id.tv_check_item_name, item?.checkItemName ?: "名字啊")
                            .setText(R.id.tv_time, item?.updateTime ?: "")
                }
                2 -> {// 2 有问题
                    helper.setText(R.id.tv_check_item_name, item?.checkItemName ?: "名字啊")
                            .setText(R.id.tv_time, item?.updateTime ?: "")

                    // The error row's custom view receives the whole check item to render itself.
                    val itemError = helper.getView<CheckItemErrorView>(R.id.item_error)
                    itemError?.run {
                        checkItem = item
                        attachmentClickCallback = { _, _ ->

                        }
                    }
                }
            }
        }
    }

    class ProblemAdapter : BaseQuickAdapter<CheckReportModel, BaseViewHolder>(R.layout.item_check_problem) {
        override fun convert(helper: BaseViewHolder, item: CheckReportModel?) {

        }
    }

    companion object {
        private const val KEY_DATA = "KEY_DATA"

        /**
         * This is the way to supply the KEY_DATA extra that the lazy data property requires.
         */
        fun gotoActivity(context: Context, data: InspectionTaskModel) {
            val intent = Intent(context, InspectionTaskMapBoxActivity::class.java)
            intent.putExtra(KEY_DATA, data)
            context.startActivity(intent)
        }
    }


    /**
     * Inflated without a parent, given a fixed point image and the title, then converted to a
     * Bitmap by ConvertUtils.view2Bitmap so it can serve as a marker icon.
     */
    private fun createResourceIcon(title: String): Bitmap {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_resource_marker, null)
        view.findViewById<ImageView>(R.id.img_type).setImageResource(R.mipmap.point)
        view.findViewById<TextView>(R.id.tv_title).text = title
        return ConvertUtils.view2Bitmap(view)
    }

}
