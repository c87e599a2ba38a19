/*
 * Shows one finished inspection as a screen. It is opened through start with a ticket number,
 * which ticketNo reads back from the intent. initViews sets up the two check-item lists, the
 * avatar and the map, then asks the presenter to load that ticket. initTask fills the summary, the
 * lists and the map route from an InspectionTaskModel. The map must already exist when it runs, so
 * it depends on initViews having run first. The activity lifecycle callbacks are passed on to the
 * MapView.
 */
package com.iot.inspection.page.inspectionrecord

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.config.AuthStore
import com.iot.inspection.ext.GlideApp
import com.iot.inspection.ext.createAppPolyline
import com.iot.inspection.ext.getMeter2kilometer
import com.iot.inspection.ext.gson
import com.iot.inspection.page.inspectiontask.CheckItemModel
import com.iot.inspection.page.inspectiontask.CheckItemState
import com.iot.inspection.page.inspectiontask.InspectionTaskActivity
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.page.inspectiontask.MapRouteCoordinateModel
import com.iot.inspection.utils.CoordTransform
import com.iot.inspection.widget.HeaderView
import com.iot.inspection.widget.InspectionPointInfoWindowAdapter
import com.iot.inspection.widget.ItemView
import kotlin.jvm.JvmStatic

class InspectionRecordActivity : BaseMVPActivity<InspectionRecordPresenter>() {
    companion object {
        /**
         * Intent extra key that start writes the ticket number under and that ticketNo reads it
         * back from.
         */
        private const val KEY_TASK_ID = "key_taskId"

        /**
         * 跳转巡检记录
         * @param context Context
         */
        @JvmStatic
        fun start(context: Context, ticketNo: String) {
            val intent = Intent(context, InspectionRecordActivity::class.java)
                .putExtra(KEY_TASK_ID, ticketNo)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in initMap during initViews. initTask uses it, so calling initTask before initViews
     * throws UninitializedPropertyAccessException.
     */
    lateinit var map: AMap
    private val inspectionPointInfoWindowAdapter: InspectionPointInfoWindowAdapter by lazy {
        InspectionPointInfoWindowAdapter(this)
    }
    private val ticketNo: String by lazy {
        // The non-null assertion throws if the activity is launched without the extra. start
        // always supplies it.
        intent.getStringExtra(KEY_TASK_ID)!!
    }

    private val contentsAdapter: InspectionContentsAdapter by lazy {
        return@lazy InspectionContentsAdapter()
    }
    /**
     * Reuses the task screen's check-item adapter, starting empty. initTask hands it the same list
     * as contentsAdapter.
     */
    private val scheduleAdapter: InspectionTaskActivity.CheckItemAdapter by lazy {
        return@lazy InspectionTaskActivity.CheckItemAdapter(mutableListOf())
    }

    /**
     * Built eagerly while the activity is constructed, with a reference back to this activity.
     */
    private val presenter: InspectionRecordPresenter = InspectionRecordPresenter(this)

    override fun getPresenter(): InspectionRecordPresenter {
        return presenter
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_inspection_record
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The layout has its own HeaderView, whose back click is wired below, so the base header
        // is hidden.
        setShowBaseHeader(false)

        findViewById<RecyclerView>(R.id.rv_inspection_contents).apply {
            layoutManager = LinearLayoutManager(this@InspectionRecordActivity)
            adapter = contentsAdapter
        }

        findViewById<HeaderView>(R.id.header).setBackClickListener {
            onBackPressed()
        }

        findViewById<RecyclerView>(R.id.rv_inspection_schedule).apply {
            layoutManager = LinearLayoutManager(this@InspectionRecordActivity)
            adapter = scheduleAdapter
        }

        // Reloads the avatar whenever user info is refreshed. The block below loads the cached
        // user info straight away, so the avatar shows before any refresh.
        infoRefresh = { userInfo ->
            // userInfo 信息
            GlideApp.with(this)
                .load(userInfo.headImage)
                .placeholder(R.mipmap.user)
                .circleCrop()
                .into(findViewById<ImageView>(R.id.img_avatar))
        }
        AuthStore.userInfo?.let {
            GlideApp.with(this)
                .load(it.headImage)
                .placeholder(R.mipmap.user)
                .circleCrop()
                .into(findViewById<ImageView>(R.id.img_avatar))
        }

        // 初始化地图
        initMap(savedInstanceState)

        // 请求记录
        if (ticketNo.isNotEmpty()) {
            // An empty ticket number skips the request and leaves the screen unfilled.
            presenter.loadTask(ticketNo)
        }
    }

    private fun initMap(savedInstanceState: Bundle?) {
        // The MapView must receive onCreate with the saved state before its map is used.
        // onSaveInstanceState stores that state.
        findViewById<MapView>(R.id.map_view).onCreate(savedInstanceState)
        if (!::map.isInitialized) {
            map = findViewById<MapView>(R.id.map_view).map
        }
        map.uiSettings.apply {
            // 不显示定位按钮
            isMyLocationButtonEnabled = false
            // 不显示缩放按钮
            isZoomControlsEnabled = false
        }
        // 不显示定位点
        map.isMyLocationEnabled = false
        map.setInfoWindowAdapter(inspectionPointInfoWindowAdapter)
    }

    fun initTask(inspectionTaskModel: InspectionTaskModel) {
        inspectionTaskModel.journey?.let {
            // journey is converted from meters to kilometers and formatted through the double_2
            // string resource.
            findViewById<TextView>(R.id.tv_distance).text = String.format(
                App.app.getString(R.string.double_2),
                it.getMeter2kilometer()
            )
        }

        inspectionTaskModel.consuming?.let {
            // Integer division by 60 truncates, so 150 shows "2". Zero or negative values show
            // "0".
            findViewById<TextView>(R.id.tv_time_spent).text = (if (it > 0) it / 60 else 0).toString()
        }

        // Keeps the part after the first space. "day 08:30:00" shows "08:30:00". A value without a
        // space makes get(1) throw IndexOutOfBoundsException. A null time shows an empty string.
        findViewById<TextView>(R.id.tv_start_time).text = inspectionTaskModel.startTime?.split(" ")?.get(1) ?: ""
        findViewById<TextView>(R.id.tv_end_time).text = inspectionTaskModel.endTime?.split(" ")?.get(1) ?: ""

        inspectionTaskModel.checkItems?.let {
            if (it.isNotEmpty()) {
                // Counts the items whose state is STATE_ERROR. With a null or empty list, the text
                // keeps its layout value.
                findViewById<TextView>(R.id.tv_problem_count).text = it.count { checkItem -> checkItem.state == CheckItemState.STATE_ERROR }.toString()
            }
        }
        findViewById<ItemView>(R.id.iv_plan_code).setSecondText(inspectionTaskModel.ticketNo)
        findViewById<ItemView>(R.id.iv_project_name).setSecondText(inspectionTaskModel.ticketTitle)
        findViewById<ItemView>(R.id.iv_inspection_content).setSecondText(inspectionTaskModel.remark ?: "")

        inspectionTaskModel.checkItems?.let {
            if (it.isNotEmpty()) {
                // Both lists show the same items. A null or empty list leaves the adapters
                // untouched.
                scheduleAdapter.setNewData(it)
                contentsAdapter.setNewData(it)
            }
        }

        inspectionTaskModel.coords?.let {
            // coords is a JSON string that gson parses into the route model. A null parse result
            // skips the map update.
            gson.fromJson(it, MapRouteCoordinateModel::class.java)?.let { coordinate ->
                map.apply {
                    // Coordinate pairs are [longitude, latitude] in WGS84, turned into GCJ-02 as the
                    // polyline below is. With several points the camera centres on the middle one:
                    // 5 points give index 2.
                    val coord = if (coordinate.coordinates.size > 1) {
                        coordinate.coordinates[coordinate.coordinates.size / 2]
                    } else {
                        // With exactly one point, that point is used. An empty coordinates list
                        // throws IndexOutOfBoundsException here.
                        coordinate.coordinates[0]
                    }
                    val point = CoordTransform.transformWGS84ToGCJ02(coord[0], coord[1]).let { LatLng(it[1], it[0]) }
                    moveCamera(CameraUpdateFactory.newLatLng(point))
                    // The camera is centred first and then zoomed to level 15 as a separate
                    // update.
                    moveCamera(CameraUpdateFactory.zoomTo(15f))

                    // A polyline needs at least two points, so a single point only moves the
                    // camera.
                    if (coordinate.coordinates.size > 1) {
                        val polylineOptions = createAppPolyline()
                        polylineOptions.addAll(coordinate.coordinates.map { coord ->
                            CoordTransform.transformWGS84ToGCJ02(coord[0], coord[1]).let {
                                LatLng(it[1], it[0])
                            }
                        })
                        addPolyline(polylineOptions)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The AMap MapView needs the activity's resume, pause and destroy calls forwarded to it,
        // or the map does not render or release resources correctly.
        findViewById<MapView>(R.id.map_view).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map_view).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.map_view).onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the map state into the bundle that initMap later passes to MapView.onCreate.
        findViewById<MapView>(R.id.map_view).onSaveInstanceState(outState)
    }

    /**
     * One row per check item, showing its name and remark. Null fields become empty strings, and a
     * null item leaves the row unbound.
     */
    class InspectionContentsAdapter : BaseQuickAdapter<CheckItemModel, BaseViewHolder>(R.layout.item_inspection_record_contents_item) {
        override fun convert(helper: BaseViewHolder, item: CheckItemModel?) {
            item?.let {
                helper.getView<ItemView>(R.id.iv_item).apply {
                    titleText = it.checkItemName ?: ""
                    setSecondText(it.remark ?: "")
                }
            }
        }
    }
}
