/*
 * Shows resources on an AMap map and lets the user filter them by type from a drawer. The
 * presenter loads resources grouped by type key, and `loadResourceSuccess` stores them and calls
 * `showResource`. `showResource` builds each type's markers on the first pass and caches them in
 * `markerMap`. Later passes only switch their visibility to match the `isSelected` flags that the
 * selector adapter toggles. The `MapView` needs `onCreate` in `initMap` and the forwarded
 * lifecycle calls to render.
 */
package com.iot.inspection.page.map

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.widget.InspectionPointInfoWindowAdapter
import kotlinx.android.synthetic.main.activity_inspection_point_map.*

class ResourceMapActivity : BaseMVPActivity<ResourceMapPresenter>() {

    companion object {

        @SuppressLint("CheckResult")
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ResourceMapActivity::class.java))
        }
    }

    private lateinit var map: AMap
    // Created with the activity itself, so `getPresenter` hands the base class this same instance.
    private val presenter = ResourceMapPresenter(this)
    // Assigned only when a load returns non-null data, and checked with `isInitialized` in
    // `showResource` before it is read.
    private lateinit var resourceMap: Map<String, List<ResourceModel>>

    // These same instances become the adapter's data, so toggling `isSelected` in the drawer is
    // what `showResource` reads. Each key must match the keys of the loaded resource map for a
    // type to get markers.
    private val markerTypes: List<MapPointTypeItem> by lazy {
        listOf(
            MapPointTypeItem(R.drawable.ic_paikou, "排口", "outlet"),
            MapPointTypeItem(R.drawable.ic_camera, "摄像头", "camera"),
            MapPointTypeItem(R.drawable.ic_water_quality, "水质检测点", "waterQuality"),
            MapPointTypeItem(R.drawable.ic_over_flow_well, "溢流井", "overflowWell")
        )
    }

    private val inspectionPointInfoWindowAdapter by lazy {
        InspectionPointInfoWindowAdapter(this)
    }

    // Type key to the markers already added for it. An entry, even an empty list, means that type
    // is never rebuilt from later loads.
    private val markerMap by lazy { hashMapOf<String, List<Marker>>() }

    // Locates once with a 5000 ms interval and a transparent accuracy circle. The location layer
    // is switched off in `initMap`, so this only applies if it is enabled.
    private val localStyle by lazy {
        MyLocationStyle().apply {
            myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
            interval(5000L)
            strokeColor(Color.TRANSPARENT)
            radiusFillColor(Color.TRANSPARENT)
        }
    }

    data class MapPointTypeItem(
        val icon: Int,
        val name: String,
        val key: String
    ) {
        /**
         * Starts true, so every type is visible the first time markers are built.
         */
        var isSelected: Boolean = true
    }

    class MapPointSelectorAdapter :
        BaseQuickAdapter<MapPointTypeItem, BaseViewHolder>(
            R.layout.item_map_marker_selector
        ) {

        /**
         * The drawable is mutated before tinting, so the tint stays on this copy and not on other
         * users of the same resource. The `img_selected` view follows `isSelected`.
         */
        override fun convert(helper: BaseViewHolder, item: MapPointTypeItem?) {
            item?.let {
                helper.setText(
                    R.id.tv_name,
                    it.name
                )
                    .setImageDrawable(
                        R.id.img_type,
                        DrawableCompat.wrap(
                            ContextCompat.getDrawable(App.app, it.icon)!!
                        ).mutate().apply {
                            DrawableCompat.setTint(this, ContextCompat.getColor(App.app, R.color.resource_map_class))
                        }
                    )
                    .setGone(R.id.img_selected, it.isSelected)
            }
        }
    }

    private val markerSelectorAdapter by lazy {
        MapPointSelectorAdapter()
    }

    override fun initViews(savedInstanceState: Bundle?) {

        setShowBaseHeader(false)

        headerView.setBackClickListener {
            onBackPressed()
        }

        initMap(savedInstanceState)

        //右侧点位筛选
        headerView.setRightClickListener {
            draw.openDrawer(Gravity.RIGHT)
        }

        rv_marker_type.layoutManager = GridLayoutManager(this, 3)

        // Example: tapping position 1 flips the camera item from selected to unselected, redraws
        // that cell and hides every cached camera marker.
        markerSelectorAdapter.setOnItemClickListener { _, _, position ->
            markerSelectorAdapter.data[position].apply { isSelected = !isSelected }
            markerSelectorAdapter.notifyItemChanged(position)
            showResource()
        }

        rv_marker_type.adapter = markerSelectorAdapter

        ll_map_2d.setOnClickListener {
            map.mapType = AMap.MAP_TYPE_NORMAL
        }

        ll_map_satellite.setOnClickListener {
            map.mapType = AMap.MAP_TYPE_SATELLITE
        }

        // The data must be set before the load starts, because `showResource` walks the adapter's
        // data to decide what to draw.
        markerSelectorAdapter.setNewData(markerTypes)

        presenter.loadResource()

    }

    private fun initMap(savedInstanceState: Bundle?) {

        /**
         * 地图 设置
         */
        map_view.onCreate(savedInstanceState)

        // Keeps the first `AMap` if `initMap` runs again. `map_view.onCreate` must come first, or
        // the view has no map to return.
        if (!this@ResourceMapActivity::map.isInitialized) {
            map = map_view.map
        }
        map.setOnMyLocationChangeListener {
            // 位置变化不做处理
        }

        map.uiSettings.apply {
            //隐藏地图自带按钮
            isMyLocationButtonEnabled = false
            //缩放按钮
            isZoomControlsEnabled = false
        }


        // 自定义定位蓝点图标
        //绘制当前位置Marker的样式，包括小蓝点头像
        map.myLocationStyle = localStyle

        // With the location layer off, no location dot is drawn.
        map.isMyLocationEnabled = false
        //地图覆盖物的点击提示框
        map.setInfoWindowAdapter(inspectionPointInfoWindowAdapter)
    }


    override fun getLayoutRes(): Int {
        return R.layout.activity_inspection_point_map
    }

    override fun getPresenter(): ResourceMapPresenter {
        return presenter
    }


    // `MapView` draws and frees its resources only when these activity callbacks are passed on.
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

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map_view.onSaveInstanceState(outState)
    }

    @SuppressLint("CheckResult")
    fun loadMarkersSuccess(data: List<InspectionPointModel>?) {
        // Points with null or empty `coords` are dropped, so each remaining point gets one marker
        // at its GCJ-02 position. Each marker decodes its own copy of the same icon bitmap.
        if (!data.isNullOrEmpty()) {

            data.filter {
                !it.coords.isNullOrEmpty()
            }.map {
                MarkerOptions().apply {
                    position(it.getGcj02LatLng())
                    title(it.patrolPointName)
                    snippet(it.remark)
                    perspective(true)
                    setInfoWindowOffset(0, 70)
                    infoWindowEnable(false)
                    icon(
                        BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(resources, R.mipmap.marker_end)
                        )
                    )
                }
            }.let {
                // The `true` flag moves the camera to the added markers.
                map.addMarkers(ArrayList(it), true)
            }

        }
    }


    // The `when` has no `else`, so it must cover every subtype of the sealed `ResourceModel`. A
    // new subtype will not compile until it is given an icon here.
    private fun createResourceIcon(resourceModel: ResourceModel): BitmapDescriptor {
        val markerView = LayoutInflater.from(this).inflate(R.layout.layout_resource_marker, null)
        markerView.findViewById<ImageView>(R.id.img_type)
            .setImageResource(
                when (resourceModel) {
                    is OverflowWellResourceModel -> R.drawable.resource_overflow_well
                    is CameraResourceModel -> R.drawable.resource_camera
                    is WaterQualityPointResourceModel -> R.drawable.resource_water_quality
                    is OutletResourceModel -> R.drawable.resource_outlet
                }
            )

        markerView.findViewById<TextView>(R.id.tv_title)
            .text = resourceModel.resourceName

        // The inflated view is rendered into a bitmap, so later changes to `markerView` do not
        // reach the marker.
        return BitmapDescriptorFactory.fromView(markerView)
    }

    // A null result keeps any earlier map but still calls `showResource`. Before the first
    // non-null load, that call returns at once.
    fun loadResourceSuccess(data: Map<String, List<ResourceModel>>?) {
        if (data != null) {
            resourceMap = data
        }
        showResource();
    }

    fun showResource() {
        // Before a result is loaded there is nothing to show; the selection is applied on load.
        if (!::resourceMap.isInitialized) return
        // Each type goes through two cases. Cached markers only have their visibility set.
        // Otherwise, markers are built from `resourceMap` and cached.
        markerSelectorAdapter.data.forEach {typeItem->
            markerMap[typeItem.key]?.let {
                it.forEach {
                    it.isVisible = typeItem.isSelected
                }
            }?:run {
                (
                        resourceMap[typeItem.key]?.map {
                            MarkerOptions().apply {
                                position(it.gcj02LatLng)
                                title(it.resourceName)
                                snippet(it.remark)
                                perspective(true)
                                infoWindowEnable(false)
                                icon(createResourceIcon(it))
                            }
                        }
                            ?:listOf()
                        ).let {
                        // `addMarkers` gets a `true` flag here too, and each new marker's
                        // visibility is set to the current selection at once.
                        if (it.isNotEmpty()) {
                            markerMap[typeItem.key] = map.addMarkers(ArrayList(it), true).onEach { it.isVisible = typeItem.isSelected }
                        } else {
                            // An empty list is cached when there are no resources for a key, so
                            // that type is skipped from then on.
                            markerMap[typeItem.key] = listOf()
                        }
                    }
            }
        }
    }

}
