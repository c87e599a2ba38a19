/*
 * Shows one inspection task: the task model arrives as an intent extra, its title, plan times and
 * check items fill the header and list, and a map shows the user's location and the task's
 * resources. Check items come from the presenter through loadCheckItemsSuccess. Each location
 * update asks the presenter for resources until loadLocalSuccess stores some and draws them.
 * Pressing the start button needs those resources. It may first show a popup for special work,
 * then goes through startInspection to startInspectionSuccess, which marks the task working,
 * broadcasts the change and opens InspectionActivity.
 */
package com.iot.inspection.page.inspectiontask

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.TaskStateRefreshMessage
import com.iot.inspection.ext.createAppPolyline
import com.iot.inspection.ext.isVideoSource
import com.iot.inspection.page.common.img.ImageActivity
import com.iot.inspection.page.common.video.VideoActivity
import com.iot.inspection.page.inspection.InspectionActivity
import com.iot.inspection.page.problemsubmit.AttachmentModel
import com.iot.inspection.widget.CheckItemErrorView
import com.iot.inspection.widget.InspectionPointInfoWindowAdapter
import com.iot.inspection.widget.SpecialWorkTipsPop

import kotlinx.android.synthetic.main.activity_inspection_task.*

import timber.log.Timber

class InspectionTaskActivity : BaseMVPActivity<InspectionTaskPresenter>() {

    override fun getLayoutRes(): Int = R.layout.activity_inspection_task

    override fun initViews(savedInstanceState: Bundle?) {
        setShowBaseHeader(false)

        headerView.setBackClickListener { onBackPressed() }

        rv_inspection_task.layoutManager = LinearLayoutManager(this)

        rv_inspection_task.adapter = checkItemAdapter

        tv_task_name.text = data.ticketTitle

        item_start_time.setSecondText(data.planStartTime)

        item_end_time.setSecondText(data.planEndTime)

        // Only a task still in STATE_WAIT shows the start label; every other state shows the
        // resume label.
        tv_start_inspection.text =
            if (data.state == TaskState.STATE_WAIT) App.app.getString(R.string.inspection_start)
            else App.app.getString(R.string.inspection_resume)

        tv_start_inspection.setOnClickListener {
            // resourceList is set only after the location-driven resource load succeeds; without
            // this check, startInspectionSuccess would read an uninitialized lateinit property and
            // throw.
            if (!::resourceList.isInitialized) {
                Toast.makeText(App.app.applicationContext, App.app.getString(R.string.resource_not_initial), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            //是否特种巡检

            if (data.isSpecialWork) {

                specialWorkTipsPop.showPopupWindow()
            } else {
                startInspection()
            }

        }

        presenter.loadCheckItems(data.ticketNo)

        initMap(savedInstanceState)
    }

    private val specialWorkTipsPop: SpecialWorkTipsPop by lazy {
        SpecialWorkTipsPop(this).apply {
            // Back press and outside touches cannot dismiss the popup, so its know button is the
            // only way on from it.
            setBackPressEnable(false)
            setAllowDismissWhenTouchOutside(false)
            onKnowClickCall = {
                startInspection()
                dismiss()
            }
        }
    }

    /**
     * Follows the location without re-centering the camera, with a 50000 ms interval, and hides
     * the accuracy circle by making its border and fill transparent.
     */
    private val localStyle: MyLocationStyle by lazy {
        MyLocationStyle().apply {
            myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER)
            interval(50000)
            strokeColor(android.graphics.Color.TRANSPARENT)// 设置圆形的边框颜色
            // 设置圆形的填充颜色
            radiusFillColor(android.graphics.Color.TRANSPARENT)
        }
    }

    private fun initMap(savedInstanceState: Bundle?) {
        map_view.onCreate(savedInstanceState)
        // The map reference is taken only once, so a second call keeps the same AMap instance.
        if (!::map.isInitialized)
            map = map_view.map

        // Each location update repeats the resource request until a result has been stored in
        // resourceList, after which updates are ignored here.
        map.setOnMyLocationChangeListener {
            if (!::resourceList.isInitialized)
                presenter.loadLocation(data)
        }
        map.uiSettings.run {
            isMyLocationButtonEnabled = false//是否显示默认的定位按钮
            setZoomControlsEnabled(false)//是否显示地图缩放按钮
        }

        map.setMyLocationStyle(localStyle)//设置定位蓝点的Style

        map.isMyLocationEnabled = true

        map.setInfoWindowAdapter(inspectionPointInfoWindowAdapter)

    }

    /**
     * Holds the flattened resource list drawn on the map and later passed to InspectionActivity;
     * it is assigned only in resourceAddMap.
     */
    lateinit var resourceList: List<ResourceModel>

    /**
     * 显示地图标记
     */
    fun loadLocalSuccess(list: List<ResourceModel>?) {
        // A null or empty result returns without assigning resourceList, so location updates keep
        // requesting and the start button keeps showing the not-initialized toast.
        if (list == null) return
        if (list.isEmpty()) return
        val tempList = mutableListOf<ResourceModel>()

        // Each route is followed by its children and other entries are kept as they are, e.g.
        // [routeA(children p1, p2), p3] becomes [routeA, p1, p2, p3]; a route with a null child
        // list throws here.
        list.forEach {
            if (it.isRoute()) {
                mutableListOf<ResourceModel>().also { list ->
                    list.add(it)
                    list.addAll(it.child!!)
                }

            } else {
                listOf(it)
            }.let { list -> tempList.addAll(list) }
        }

        resourceAddMap(tempList)
    }

    /**
     * Stores the list first, then splits it by isRoute into lines and points and draws each group.
     */
    private fun resourceAddMap(list: List<ResourceModel>) {
        resourceList = list
        list.groupBy { if (it.isRoute()) "Line" else "Point" }.forEach {
            when (it.key) {
                "Line" -> it.value.forEach { model ->
                    map.addPolyline(map.createAppPolyline().addAll(model.getCoordinate()?.map { list -> LatLng(list[1], list[0]) }))

                }
                "Point" -> it.value.filter { model -> model.getCoordinate() != null }.mapTo(arrayListOf()) { model ->
                    MarkerOptions().apply {
                        position(model.getCoordinate()!![0].let { list -> LatLng(list[1], list[0]) })
                        Timber.d("addMarkers         " + model.getCoordinate()!![0])
                        title(model.patrolPointName ?: "名字")
                        snippet(model.remark ?: "")
                        setInfoWindowOffset(0, 70)//窗口位置偏移
                        icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.marker_end)))
                    }
                }.let { list ->
                    map.addMarkers(ArrayList(list), true)
                }
            }
        }
    }

    /**
     * A task already in STATE_WORKING skips the presenter and goes straight to
     * startInspectionSuccess; any other state asks the presenter to start the ticket.
     */
    fun startInspection() {
        if (data.state == TaskState.STATE_WORKING) {

            startInspectionSuccess()

        } else
            presenter.startInspection(data.ticketNo)
    }

    override fun onResume() {
        super.onResume()
        // MapView needs the activity's lifecycle calls forwarded to it, here and in onPause,
        // onDestroy and onSaveInstanceState.
        map_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading the lazy popup here creates it if it was never shown; a showing popup is
        // dismissed before the map view is destroyed.
        if (specialWorkTipsPop.isShowing)
            specialWorkTipsPop.dismiss()
        map_view.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map_view.onSaveInstanceState(outState)
    }

    fun loadCheckItemsSuccess(list: List<CheckItemModel>?) {
        // A null list is ignored, leaving the adapter's current items in place.
        list?.let { checkItemAdapter.setNewData(it) }
    }

    fun startInspectionSuccess() {
        // The local state is updated first so a later call of startInspection takes the direct
        // path, and the RxBus message carries the new state and ticket number to subscribers.
        data.state = TaskState.STATE_WORKING
        RxBus.post(TaskStateRefreshMessage(TaskState.STATE_WORKING, data.ticketNo))
        // Sends a copy of resourceList as an ArrayList; callers reach this only after the start
        // button has checked that the list is initialized.
        InspectionActivity.start(this, data, ArrayList(resourceList))
    }

    private val data by lazy {
        // Throws if the extra is missing, so the activity must be opened through gotoActivity,
        // which puts the model under KEY_DATA.
        intent.getParcelableExtra<InspectionTaskModel>(KEY_DATA)!!
    }

    private val inspectionPointInfoWindowAdapter: InspectionPointInfoWindowAdapter by lazy {
        InspectionPointInfoWindowAdapter(this@InspectionTaskActivity)
    }

    lateinit var map: AMap

    private val checkItemAdapter: CheckItemAdapter by lazy {
        CheckItemAdapter(mutableListOf<CheckItemModel>())
    }

    /**
     * Chooses a layout per view type: 0 shows only the name, 1 adds the update time, and 2 also
     * fills a CheckItemErrorView with the item.
     */
    class CheckItemAdapter(list: List<CheckItemModel>) : BaseMultiItemQuickAdapter<CheckItemModel, BaseViewHolder>(list) {

        init {
            addItemType(0, R.layout.item_inspection_task_check_item_no_check)
            addItemType(1, R.layout.item_inspection_task_check_item)
            addItemType(2, R.layout.item_inspection_task_check_item_error)
        }

        override fun convert(helper: BaseViewHolder, item: CheckItemModel?) {
            when (helper.itemViewType) {
                0 -> {
                    helper.setText(R.id.tv_check_item, item?.checkItemName ?: "名字啊")
                }
                1 -> {
                    helper.setText(R.id.tv_check_item, item?.checkItemName ?: "名字啊")
                        .setText(R.id.tv_check_item_time, item?.updateTime ?: "")
                }
                2 -> {
                    helper.setText(R.id.tv_check_item, item?.checkItemName ?: "名字啊")
                        .setText(R.id.tv_check_item_time, item?.updateTime ?: "")
                    helper.getView<CheckItemErrorView>(R.id.item_error)?.apply {
                        checkItem = item
                        attachmentClickCallback = { _: Int, attachment: AttachmentModel ->
                            if (attachment.url.isVideoSource())
                                VideoActivity.start(context, attachment.url!!)
                            else ImageActivity.start(context, arrayListOf(attachment.url!!))
                        }
                    }
                }
            }
        }

    }

    /**
     * The presenter is built at construction with a reference to this activity, and getPresenter
     * hands the same instance to the base class.
     */
    private val presenter = InspectionTaskPresenter(this)
    override fun getPresenter() = presenter

    class ProblemAdapter : BaseQuickAdapter<CheckReportModel, BaseViewHolder>(R.layout.item_check_problem) {
        override fun convert(helper: BaseViewHolder?, item: CheckReportModel?) {
        }
    }

    companion object {

        private const val KEY_DATA = "KEY_DATA"

        /**
         * The only code here that starts this activity and puts the task model under KEY_DATA.
         */
        fun gotoActivity(context: Context, model: InspectionTaskModel) {
            context.startActivity(Intent(context, InspectionTaskActivity::class.java).putExtra(KEY_DATA, model))
        }
    }
}
