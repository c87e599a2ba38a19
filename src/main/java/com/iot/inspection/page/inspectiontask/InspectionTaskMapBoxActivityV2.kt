/*
 * Shows one inspection task's details and its resources on a Mapbox map, then hands off to the
 * inspection screen. Once the map is ready, onMapInitialized fills the header and facility list
 * from the Intent's task model and asks the presenter for locations and problems. loadLocalSuccess
 * stores the resources in resourceList and draws routes as polylines and points as labelled
 * markers, centring the camera on each group. The start button does nothing but show a toast until
 * resourceList is set. Special-work tasks first show a blocking tips popup whose confirm action
 * calls startInspection, which leads to startInspectionSuccess and the next activity.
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
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.adapter.FacilityAdapter
import com.iot.inspection.base.MapBaseMvpActivity
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.TaskStateRefreshMessage
import com.iot.inspection.ext.createAppPolyline
import com.iot.inspection.ext.isVideoSource
import com.iot.inspection.page.common.img.ImageActivity
import com.iot.inspection.page.common.video.VideoActivity
import com.iot.inspection.page.inspection.InspectionMapBoxActivityV2
import com.iot.inspection.utils.MapUtils
import com.iot.inspection.widget.CheckItemErrorView
import com.iot.inspection.widget.FacilityCheckItemPop
import com.iot.inspection.widget.HeaderView
import com.iot.inspection.widget.ItemView
import com.iot.inspection.widget.SpecialWorkTipsPop
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap

import timber.log.Timber

class InspectionTaskMapBoxActivityV2 : MapBaseMvpActivity<InspectionTaskMapBoxPresenterV2>() {

    /**
     * The popup ignores the back key and outside touches, so the user can close it only through
     * its confirm action, which starts the inspection before dismissing the popup.
     */
    private val specialWorkTipsPop by lazy {
        SpecialWorkTipsPop(this).apply {
            setBackPressEnable(false)
            setAllowDismissWhenTouchOutside(false)
            onKnowClickCall = {
                startInspection()
                this.dismiss()
            }
        }
    }
    /**
     * The task model put into the Intent by gotoActivity; it is read lazily on first use, and the
     * !! makes a missing extra throw at that point.
     */
    private val data: InspectionTaskModel by lazy {
        intent.getParcelableExtra<InspectionTaskModel>(
            KEY_DATA
        )!!
    }
    /**
     * Assigned only in resourceAddMap; the start button checks isInitialized, and
     * startInspectionSuccess copies it for the next screen.
     */
    private lateinit var resourceList: List<ResourceModel>
    private val facilityAdapter by lazy { FacilityAdapter() }


    /**
     * Set first thing in onMapInitialized; resourceAddMap draws on it, so resources can only be
     * shown after the map is ready.
     */
    private lateinit var mapboxMap: MapboxMap
    override fun getMapView(): MapView {
        return findViewById(R.id.map_view)
    }

    companion object {
        private const val KEY_DATA = "KEY_DATA"
        /**
         * Starts this screen with the task model stored under KEY_DATA, which the data property
         * later reads back.
         */
        fun gotoActivity(context: Context, model: InspectionTaskModel) {
            val intent = Intent(context, InspectionTaskMapBoxActivityV2::class.java)
            intent.putExtra(KEY_DATA, model)
            context.startActivity(intent)
        }
    }

    private val presenter: InspectionTaskMapBoxPresenterV2 = InspectionTaskMapBoxPresenterV2(
        this
    )

    override fun onMapInitialized(mapboxMap: MapboxMap) {
        this.mapboxMap = mapboxMap
        setShowBaseHeader(false)
        findViewById<HeaderView>(R.id.headerView).setBackClickListener { onBackPressed() }
        val rvInspectionTask = findViewById<RecyclerView>(R.id.rv_inspection_task)
        rvInspectionTask.layoutManager = LinearLayoutManager(this)

        // For a detail tap, the adapter item at that position is cast to Int and passed to the
        // presenter's check-item request.
        facilityAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.btn_detail -> {
                        presenter.loadCheckItem(facilityAdapter.data[position] as Int)
                    }
                }
            }
        rvInspectionTask.adapter = facilityAdapter
        findViewById<TextView>(R.id.tv_task_name).text = data.ticketTitle
        findViewById<ItemView>(R.id.item_start_time).setSecondText(data.planStartTime)
        findViewById<ItemView>(R.id.item_end_time).setSecondText(data.planEndTime)
        // A waiting task shows the start label; any other state shows the resume label.
        findViewById<TextView>(R.id.tv_start_inspection).text =
            if (data.state == TaskState.STATE_WAIT) App.app.getString(R.string.inspection_start) else App.app.getString(R.string.inspection_resume)
        findViewById<TextView>(R.id.tv_start_inspection).setOnClickListener {
            //这里防止用户点的过快加载资源还没完成
            if (::resourceList.isInitialized) {
                // Special-work tasks must go through the tips popup, whose confirm action calls
                // startInspection; all other tasks start directly.
                if (data.isSpecialWork) {
                    specialWorkTipsPop.showPopupWindow()
                } else {
                    startInspection()
                }
            } else {
                Toast.makeText(
                    App.app.applicationContext,
                    App.app.getString(R.string.resource_not_initial),
                    Toast.LENGTH_SHORT
                ).show()
            }


        }
        // After the facility list is filled, locations and problems are requested, using the whole
        // model and the ticket number respectively.
        facilityAdapter.setNewData(data.facilities)
        presenter.loadLocation(data)
        presenter.taskProblems(data.ticketNo)
    }

    /**
     * A null or empty list draws nothing and leaves resourceList unset, so the start button keeps
     * showing its toast. The loop wraps every item in a one-element list whether it is a route or
     * not, so newList holds the same items in the same order.
     */
    fun loadLocalSuccess(list: List<ResourceModel>?) {
        if (list != null && list.isNotEmpty()) {
            //合并marker列表
            val newList = mutableListOf<ResourceModel>()
            list.forEach {
                newList.addAll(if (it.isRoute()) arrayListOf(it) else listOf(it))
            }
            resourceAddMap(newList)
        }
    }

    private fun resourceAddMap(newList: List<ResourceModel>) {
        resourceList = newList
        // groupBy keeps the order in which keys first appear, so when both groups exist, the
        // camera position set by the later group is the one that stays. For example, a list whose
        // first item is a point centres on the points first and then on the routes.
        val groupBy = newList.groupBy { if (it.isRoute()) "Line" else "Point" }
        groupBy.forEach {
            if (it.key == "Line") {
                it.value.forEach {
                    // Each route becomes its own polyline. Coordinates are stored as [longitude,
                    // latitude] pairs, so index 1 becomes the LatLng latitude.
                    val line = mapboxMap.createAppPolyline()
                    line.addAll(
                        it.getCoordinate()?.map { it ->
                            LatLng(
                                it[1],
                                it[0]
                            )
                        }
                    )
                    mapboxMap.addPolyline(line)
                }
                //居中
                val linePoint = arrayListOf<LatLng>()
                it.value.forEach {
                    linePoint.addAll(
                        it.getCoordinate()?.map { it ->
                            LatLng(
                                it[1],
                                it[0]
                            )
                        } ?: mutableListOf()
                    )
                }
                if (linePoint.isNotEmpty()) {
                    val position = CameraPosition.Builder()
                        .target(MapUtils.getCenterPoint(linePoint))
                        .zoom(13.0)
                        .build()
                    mapboxMap.setCameraPosition(position)
                } else {
                    App.app.lastLocation?.let {
                        val position = CameraPosition.Builder()
                            .target(LatLng(it.latitude, it.longitude))
                            .zoom(13.0)
                            .build()
                        mapboxMap.setCameraPosition(position)
                    }
                }
            }
            if (it.key == "Point") {
                // Points without coordinates are dropped. For each remaining point only its first
                // coordinate pair is used, for both the marker and the centring below.
                val pointList = it.value.filter { it.getCoordinate() != null }
                //地图上添加这些点的标记
                pointList.let {
                    val markerList = arrayListOf<MarkerOptions>()
                    it.forEach {
                        val markerOptions = MarkerOptions()
                        val point = it.getCoordinate()!![0]
                        markerOptions.position(LatLng(point[1], point[0]))
                        Timber.d("addMarkers         $point")
                        // Each marker icon is a bitmap rendered from the marker layout, labelled
                        // with the point name, or with an empty string when the name is null.
                        val icon = IconFactory.getInstance(this)
                        markerOptions.icon(
                            icon.fromBitmap(
                                createResourceIcon(
                                    it.patrolPointName ?: ""
                                )
                            )
                        )
                        markerList.add(markerOptions)
                    }
                    mapboxMap.addMarkers(markerList)
                }
                //居中
                val position = CameraPosition.Builder()
                    .target(MapUtils.getCenterPoint(pointList.map {
                        val coordinate = it.getCoordinate()!![0]
                        LatLng(coordinate[1], coordinate[0])
                    }))
                    .zoom(13.0) // Sets the zoom
                    .build() // Creates a CameraPosition from the builder
                mapboxMap.setCameraPosition(position)
            }

        }
    }


    override fun getLayoutRes() = R.layout.activity_inspection_task_map_box


    /**
     * Inflates the marker layout without a parent, sets the fixed point image and the title, and
     * converts the view into a bitmap for the icon.
     */
    private fun createResourceIcon(title: String): Bitmap {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_resource_marker, null)
        val imgType = view.findViewById<ImageView>(R.id.img_type)
        imgType.setImageResource(R.mipmap.point)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
        return ConvertUtils.view2Bitmap(view)
    }

    override fun getPresenter(): InspectionTaskMapBoxPresenterV2 = presenter


    /**
     * A task already in the working state skips the presenter and goes straight to the success
     * path; otherwise the presenter is asked to start it by ticket number.
     */
    internal fun startInspection() {
        if (data.state == TaskState.STATE_WORKING) {
            startInspectionSuccess()
        } else
            presenter.startInspection(data.ticketNo)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the tips popup if it is still showing when the activity is destroyed.
        if (specialWorkTipsPop.isShowing) {
            specialWorkTipsPop.dismiss()
        }
    }

    /**
     * Marks the local model as working, so a later tap on the button skips the presenter request.
     * It then posts a TaskStateRefreshMessage carrying the ticket number and opens the inspection
     * map with an ArrayList copy of resourceList. resourceList must already be set; the button
     * path checks this.
     */
    fun startInspectionSuccess() {
        data.state = TaskState.STATE_WORKING
        RxBus
            .post(TaskStateRefreshMessage(TaskState.STATE_WORKING, data.ticketNo))
        InspectionMapBoxActivityV2.start(
            this, data, ArrayList(resourceList)
        )
    }


    /**
     * Chooses a layout by item type: 0 uses the unchecked row, 1 the checked row with an update
     * time, and 2 the error row with a CheckItemErrorView.
     */
    class CheckItemAdapter(datas: List<CheckItemModel>) :
        BaseMultiItemQuickAdapter<CheckItemModel, BaseViewHolder>(datas) {
        init {
            addItemType(0, R.layout.item_inspection_task_check_item_no_check)
            addItemType(1, R.layout.item_inspection_task_check_item)
            addItemType(2, R.layout.item_inspection_task_check_item_error)
        }

        override fun convert(helper: BaseViewHolder, item: CheckItemModel?) {
            when (helper.itemViewType) {
                0 -> {
                    // Every type falls back to a fixed placeholder name when the item or its name
                    // is null.
                    helper.setText(R.id.title, item?.checkItemName ?: "名字啊")
                }
                1 -> {
                    helper.setText(R.id.title, item?.checkItemName ?: "名字啊")
                        .setText(R.id.tv_update_time, item?.updateTime ?: "")
                }
                2 -> {
                    helper.setText(R.id.title, item?.checkItemName ?: "名字啊")
                        .setText(R.id.tv_update_time, item?.updateTime ?: "")
                    val itemError = helper.getView<CheckItemErrorView>(R.id.item_error)
                    itemError?.let {
                        it.checkItem = item
                        // An attachment opens only when the item's question list has an entry at
                        // the clicked index. Video URLs go to VideoActivity; any other URL opens
                        // ImageActivity with a single-element list. Both paths assume the URL is
                        // non-null.
                        it.attachmentClickCallback = { index, po ->
                            if (item != null) {
                                if (item.question?.get(index) != null) {
                                    //装入层与图片加载
                                    if (po.url.isVideoSource())
                                        VideoActivity.start(it.context, po.url!!)
                                    else
                                        ImageActivity.start(
                                            it.context,
                                            arrayListOf(po.url!!)
                                        )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A non-empty list opens a new FacilityCheckItemPop each time; a null or empty list only shows
     * a toast.
     */
    fun loadCheckItemSuccess(list: List<FacilityCheckItemModel>?) {
        if (list != null && list.isNotEmpty()) {
            FacilityCheckItemPop(this)
                .showPop(list)
        } else {
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.facility_check_item_is_empty), Toast.LENGTH_SHORT).show()
        }
    }


}
