/*
 * Shows a recorded inspection task on a Mapbox map, with its facilities, route and reported
 * problems. Once the map is ready, the presenter is asked to load the task and its problems for
 * the ticket number passed in the intent. initTask and the load…Success methods take the loaded
 * data and fill the views. initTask needs the map, so these loads start only from
 * onMapInitialized. Facility detail buttons ask the presenter for check items, which open in a
 * popup. The nested adapters render problems and attachments, and a tapped attachment opens the
 * image or video viewer.
 */
package com.iot.inspection.page.inspectionrecord

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fondesa.recyclerviewdivider.DividerDecoration
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.adapter.FacilityAdapter
import com.iot.inspection.base.MapBaseMvpActivity
import com.iot.inspection.config.AuthStore
import com.iot.inspection.ext.GlideApp
import com.iot.inspection.ext.createAppPolyline
import com.iot.inspection.ext.getMeter2kilometer
import com.iot.inspection.ext.gson
import com.iot.inspection.ext.isVideoSource
import com.iot.inspection.page.common.img.ImageActivity
import com.iot.inspection.page.common.video.VideoActivity
import com.iot.inspection.page.inspection.problems.TaskProblemModel
import com.iot.inspection.page.inspectiontask.CheckItemModel
import com.iot.inspection.page.inspectiontask.FacilityCheckItemModel
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.page.inspectiontask.MapRouteCoordinateModel
import com.iot.inspection.page.problemsubmit.AttachmentModel
import com.iot.inspection.page.problemsubmit.ProblemSubmitActivity
import com.iot.inspection.utils.MapUtils
import com.iot.inspection.widget.FacilityCheckItemPop
import com.iot.inspection.widget.ItemView
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import kotlinx.android.synthetic.main.activity_inspection_record_map_box.*
import kotlinx.android.synthetic.main.item_task_record_problem.view.*

class InspectionRecordMapBoxActivityV2 : MapBaseMvpActivity<InspectionRecordMapBoxPresenterV2>() {


    // Set only in onMapInitialized; initTask reads it, so it must not run before the map callback.
    private lateinit var mapboxMap: MapboxMap

    // Built when the activity object is created, with the activity passed in so the presenter can
    // reach it.
    private val presenter = InspectionRecordMapBoxPresenterV2(this)

    override fun getMapView(): MapView = findViewById(R.id.map_view)

    override fun onMapInitialized(mapboxMap: MapboxMap) {
        this.mapboxMap = mapboxMap

        // An empty ticket number skips both requests, so the screen keeps its layout defaults.
        if (ticketNo.isNotEmpty()) {
            presenter.loadTask(ticketNo)
            presenter.taskProblems(ticketNo)
        }
    }

    // Read on first use; the !! throws if the activity was started without the extra, which
    // start() always puts.
    private val ticketNo: String by lazy {
        intent.getStringExtra(KEY_TASK_ID)!!
    }

    private val facilityAdapter: FacilityAdapter by lazy { FacilityAdapter() }
    private val scheduleAdapter: TaskProblemAdapter by lazy { TaskProblemAdapter() }

    override fun getPresenter(): InspectionRecordMapBoxPresenterV2  = presenter
    override fun getLayoutRes(): Int = R.layout.activity_inspection_record_map_box

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        setShowBaseHeader(false)

        rv_inspection_contents.layoutManager = LinearLayoutManager(this)
        facilityAdapter.run {
            // Only the btn_detail child reacts; the element at the clicked position is passed
            // as-is to loadCheckItem.
            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.btn_detail) {

                    //获取设施id
                    val facilityId = data[position]

                    presenter.loadCheckItem(facilityId)

                }
            }
            rv_inspection_contents.adapter = this
        }

        header.setBackClickListener {
            onBackPressed()
        }

        rv_inspection_schedule.layoutManager = LinearLayoutManager(this)
        rv_inspection_schedule.adapter = scheduleAdapter

        DividerDecoration.builder(this)
                .size(1, 1)
                .colorRes(R.color.lineColor)
                .build().addTo(rv_inspection_schedule)

        // The same avatar load is kept as infoRefresh for later and run once below for any user
        // already in AuthStore; with no stored user, the placeholder stays.
        infoRefresh = { userInfo ->
            GlideApp.with(this)
                    .load(userInfo.headImage)
                    .placeholder(R.mipmap.user)
                    .circleCrop()
                    .into(img_avatar)
        }
        AuthStore.userInfo?.let { userInfo ->
            GlideApp.with(this)
                    .load(userInfo.headImage)
                    .placeholder(R.mipmap.user)
                    .circleCrop()
                    .into(img_avatar)
        }
    }

    fun initTask(task: InspectionTaskModel) {
        facilityAdapter.setNewData(task.facilities)
        task.journey?.let {
            // journey is in metres, converted to kilometres and formatted with the double_2 string
            // resource.
            tv_distance.text = String.format(App.app.getString(R.string.double_2), it.getMeter2kilometer()) //接口返回的是m
        }
        task.consuming?.let {
            // consuming is in seconds and is shown as minutes, so 150 divided by 60 gives 2; zero
            // or negative values show 0.
            tv_time_spent.text = (if (it > 0) it / 60 else 0).toString() //接口返回的是s
        }
        // Keeps the part after the first space (the time of a date-time string); a null time shows
        // empty text.
        tv_start_time.text = task.startTime?.split(" ")?.get(1) ?: ""
        tv_end_time.text = task.endTime?.split(" ")?.get(1) ?: ""

        iv_plan_code.setSecondText(task.ticketNo)
        iv_project_name.setSecondText(task.ticketTitle)
        iv_inspection_content.setSecondText(task.remark ?: "")


        // coords is a JSON string parsed with gson; each coordinate pair is [longitude, latitude],
        // so index 1 becomes latitude.
        task.coords?.let { coords ->
            gson.fromJson(coords, MapRouteCoordinateModel::class.java)?.let { model ->
                val builder = CameraPosition.Builder()

                val latLng = model.coordinates.map {
                    //坐标为[经度,纬度]
                    LatLng(it[1], it[0])
                }

                // The camera centres on the point MapUtils computes from all route points, at a
                // fixed zoom of 13.
                val position = builder
                        .target(MapUtils.getCenterPoint(latLng))
                        .zoom(13.0)
                        .build()
                mapboxMap.cameraPosition = position

                //画轨迹
                if (model.coordinates.size > 1) {
                    // A line needs at least two points, so a route with a single coordinate only
                    // moves the camera.
                    mapboxMap.createAppPolyline().apply {
                        addAll(model.coordinates.map {
                            //坐标为[经度,纬度]
                            LatLng(it[1], it[0])
                        })
                        mapboxMap.addPolyline(this)
                    }
                }
            }

        }
    }

    fun loadProblemsSuccess(data: List<TaskProblemModel>?) {
        // A null or empty result leaves the problem count and list as they were.
        if (!data.isNullOrEmpty()) {
            tv_problem_count.text = data.size.toString()
            scheduleAdapter.setNewData(data)
        }
    }

    fun loadCheckItemSuccess(data: List<FacilityCheckItemModel>?) {


        if (data.isNullOrEmpty()) {
            // Uses the application context, so the toast does not hold a reference to this
            // activity.
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.facility_check_item_is_empty), Toast.LENGTH_SHORT).show()

        } else {
            FacilityCheckItemPop(this).showPop(data)
        }
    }

    companion object {

        private const val KEY_TASK_ID = "key_taskId"

        /**
         * Entry point for opening this screen; the ticket number goes under KEY_TASK_ID, which
         * ticketNo reads back.
         */
        @JvmStatic
        fun start(context: Context, ticketNo: String) {
            Intent(context, InspectionRecordMapBoxActivityV2::class.java)
                .putExtra(KEY_TASK_ID, ticketNo)
                .apply { context.startActivity(this) }
        }
    }

    // Binds each check item to an ItemView, with the name as title and the remark as second text;
    // null fields become empty strings.
    class InspectionContentsAdapter : BaseQuickAdapter<CheckItemModel, BaseViewHolder>(R.layout.item_inspection_record_contents_item) {
        override fun convert(helper: BaseViewHolder, item: CheckItemModel?) {
            item?.run {
                helper.getView<ItemView>(R.id.iv_item).apply {
                    titleText = checkItemName ?: ""
                    setSecondText(remark ?: "")
                }
            }
        }
    }

    class TaskProblemAdapter : BaseQuickAdapter<TaskProblemModel, BaseViewHolder>(R.layout.item_task_record_problem) {

        /**
         * One spacing decoration shared by every row's attachment grid, so the removal below must
         * run before it is added again.
         */
        private val attachmentItemDecoration by lazy {
            DividerDecoration.builder(mContext)
                    .size(15, 1)
                    .asSpace()
                    .build()
        }

        /**
         * Every bind creates a new 4-column grid and attachment adapter, so reused rows never show
         * the previous item's files.
         */
        override fun convert(holder: BaseViewHolder?, item: TaskProblemModel?) {
            holder?.setText(R.id.tv_desc, item?.questionDesc)
            holder?.getView<ItemView>(R.id.iv_remark)?.setSecondText(item?.remark ?: "")
            holder?.getView<RecyclerView>(R.id.rv_attachment)?.apply {
                layoutManager = GridLayoutManager(context, 4)

                val adapter = ProblemSubmitActivity.AttachmentAdapter()
                val data = arrayListOf<AttachmentModel>()
                // Images are added before videos; each becomes an AttachmentModel with only its
                // url set.
                item?.getImages()?.let {
                    data.addAll(it.map { AttachmentModel(null, it) })
                }
                item?.getVideos()?.let {
                    data.addAll(it.map { AttachmentModel(null, it) })
                }
                adapter.setNewData(data)
                adapter.setOnItemClickListener { _, _, position ->
                    val url = adapter.data[position].url
                    // isVideoSource chooses the viewer: videos open VideoActivity, and anything
                    // else opens ImageActivity as a one-image list.
                    if (url.isVideoSource()) {
                        VideoActivity.start(context, url!!)
                    } else {
                        ImageActivity.start(context, arrayListOf(url!!))
                    }
                }

                setAdapter(adapter)

                //先移除再添加，避免复用时重复叠加间距
                attachmentItemDecoration.removeFrom(rv_attachment)
                attachmentItemDecoration.addTo(rv_attachment)

            }
        }

    }
}
