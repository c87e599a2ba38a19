/*
 * Shows water-infrastructure resources on a Mapbox map as symbols grouped by a type key, with a
 * drawer grid that toggles each type on or off. After the map is ready, the presenter loads
 * resources and calls loadResourceSuccess, which wires a search box over every resource and then
 * calls showResource. showResource brings the map's symbols in line with the selector. resourceMap
 * and markerMap are keyed by the same strings as markerTypes and as the images registered on the
 * style.
 */
package com.iot.inspection.page.map

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.adapter.AutoCompleteAdapter
import com.iot.inspection.base.MapBaseMvpActivity
import com.iot.inspection.utils.MapUtils
import com.iot.inspection.widget.HeaderView
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import timber.log.Timber

class ResourceMapBoxActivity : MapBaseMvpActivity<ResourceMapBoxPresenter>() {

    /**
     * Created with this activity and handed to the base class through getPresenter.
     */
    private val presenter = ResourceMapBoxPresenter(this)
    private lateinit var mapboxMap: MapboxMap
    /**
     * Only assigned when a non-null result arrives, so showResource checks isInitialized before
     * reading it.
     */
    private lateinit var resourceMap: Map<String, List<ResourceModel>>

    /**
     * Every item starts selected because isSelected defaults to true, so the first load shows all
     * four types.
     */
    private val markerTypes: List<MapPointTypeItem> by lazy {
        listOf(
                MapPointTypeItem(R.drawable.ic_paikou, "排口", "outlet"),
                MapPointTypeItem(R.drawable.ic_camera, "摄像头", "camera"),
                MapPointTypeItem(R.drawable.ic_water_quality, "水质检测点", "waterQuality"),
                MapPointTypeItem(R.drawable.ic_over_flow_well, "溢流井", "overflowWell")
        )
    }

    /**
     * A key is present only while that type's symbols are on the map. An empty map means nothing
     * is drawn, which showResource uses to decide whether to recenter the camera.
     */
    private val markerMap: HashMap<String, List<Symbol>> by lazy {
        HashMap<String, List<Symbol>>()
    }

    private val markerSelectorAdapter: MapPointSelectorAdapter by lazy { MapPointSelectorAdapter() }

    override fun getMapView(): MapView {
        return findViewById(R.id.map_view)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        setShowBaseHeader(false)
        findViewById<HeaderView>(R.id.header)?.run {
            isRightShow = true
            rightDrawable = R.mipmap.filter_red
            setBackClickListener { this@ResourceMapBoxActivity.onBackPressed() }
            setRightClickListener { this@ResourceMapBoxActivity.findViewById<DrawerLayout>(R.id.draw).openDrawer(Gravity.RIGHT) }
        }
        findViewById<ImageView>(R.id.img_delete).setOnClickListener {
            findViewById<AutoCompleteTextView>(R.id.atv_search).setText("")
        }

        findViewById<RecyclerView>(R.id.rv_marker_type).run {
            layoutManager = GridLayoutManager(this@ResourceMapBoxActivity, 3)
            markerSelectorAdapter.apply {
                // Flips the tapped type, redraws only that row, then syncs the map symbols with
                // the new selection.
                setOnItemClickListener { _, _, position ->
                    val typeItem = data[position]
                    typeItem.isSelected = !typeItem.isSelected
                    notifyItemChanged(position)
                    showResource()
                }
            }.also {
                adapter = it
            }
            // showResource iterates this adapter's data, not markerTypes directly, so the selector
            // must be filled before any load result arrives.
            markerSelectorAdapter.setNewData(markerTypes)
        }
    }

    override fun onMapInitialized(mapboxMap: MapboxMap) {
        this.mapboxMap = mapboxMap
        // Registers the icons on the current style before resources are requested.
        styleAddCustomDrawable()
        presenter.loadResource()

        findViewById<LinearLayout>(R.id.ll_map_2d).setOnClickListener {
            // Images added to a style belong to that style, so after each style switch they are
            // registered again. getStyle waits until the new style has loaded.
            mapboxMap.setStyle(Style.Builder()
                    .fromUri("mapbox://styles/mapbox/streets-v11"))
            styleAddCustomDrawable()
        }

        //卫星地图
        findViewById<LinearLayout>(R.id.ll_map_satellite).setOnClickListener {
            mapboxMap.setStyle(Style.Builder()
                    .fromUri("mapbox://styles/mapbox/satellite-streets-v11"))
            styleAddCustomDrawable()
        }
    }

    
    private fun styleAddCustomDrawable() {
        mapboxMap.getStyle { style ->  addLayerDrawableToStyle(style) }
       
    }

    /**
     * Registers one image per type under the same names as the selector keys. The !! throws if a
     * drawable resource cannot be loaded.
     */
    private fun addLayerDrawableToStyle(style: Style) {
        //排口
        ContextCompat.getDrawable(App.app, R.drawable.resource_outlet)!!.run {
            style.addImage("outlet", this)
        }
        //摄像头
        ContextCompat.getDrawable(App.app, R.drawable.resource_camera)!!.run {
            style.addImage("camera", this)
        }
        //水质检测点
        ContextCompat.getDrawable(App.app, R.drawable.resource_water_quality)!!.run {
            style.addImage("waterQuality", this)
        }
        //溢流井
        ContextCompat.getDrawable(App.app, R.drawable.resource_overflow_well)!!.run {
            style.addImage("overflowWell", this)
        }
    }

    /**
     * Inflates the marker layout without a parent, sets its icon and title, and renders it to a
     * bitmap. The when has no else branch, so it compiles only because these four subtypes cover
     * every ResourceModel.
     */
    private fun createResourceIcon(resourceModel: ResourceModel): Bitmap {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_resource_marker, null)
        view.findViewById<ImageView>(R.id.img_type).setImageResource(when (resourceModel) {
            is OutletResourceModel -> R.drawable.resource_outlet
            is CameraResourceModel -> R.drawable.resource_camera
            is OverflowWellResourceModel -> R.drawable.resource_overflow_well
            is WaterQualityPointResourceModel -> R.drawable.resource_water_quality
        })
        view.findViewById<TextView>(R.id.tv_title).setText(resourceModel.resourceName)
        return ConvertUtils.view2Bitmap(view)
    }


    /**
     * A null result skips the search setup but still reaches showResource. If nothing was loaded
     * before, showResource returns at once.
     */
    fun loadResourceSuccess(resourceMap: Map<String, List<ResourceModel>>?) {
        if (resourceMap != null) {

            // Kept for showResource. The fold below flattens every type's list into one search
            // list, so 3 outlets and 2 cameras give the adapter 5 entries.
            this.resourceMap = resourceMap;
            //设置搜索列表适配器
            val autoCompleteAdapter = AutoCompleteAdapter(this, resourceMap.entries.fold(mutableListOf<ResourceModel>()) { r, t ->
                r.addAll(t.value)
                r
            }.toList())

            findViewById<AutoCompleteTextView>(R.id.atv_search).run {
                setAdapter(autoCompleteAdapter)
                // Picking a suggestion hides the keyboard and jumps the camera to that resource at
                // zoom 22. The !! throws if the adapter returns no item for the position.
                setOnItemClickListener { parent, view, position, id ->
                    val item = autoCompleteAdapter.getItem(position)
                    //隐藏键盘
                    KeyboardUtils.hideSoftInput(this@ResourceMapBoxActivity.findViewById<AutoCompleteTextView>(R.id.atv_search))
                    Timber.d("asdad---->${item!!.resourceName}")
                    mapboxMap.moveCamera(CameraUpdate {
                        CameraPosition.Builder()
                                .target(item.gcj02BoxLatLng)
                                .zoom(22.0)
                                .build()
                    })

                }
            }
        }
        showResource()
    }

    fun showResource() {
        // Before a result is loaded there is nothing to show; the selection is applied on load.
        if (!::resourceMap.isInitialized) return
        // Is 1 if any type had symbols before this sync and 0 otherwise, for example on first load
        // or after every type was switched off.
        var hadMarkers = 0;
        if (markerMap.isNotEmpty())
            hadMarkers = 1;
        else
            hadMarkers = 0;

        // A selected type with no symbols gets them created from resourceMap; a missing list
        // yields no options. A selected type that already has symbols is left as is, so symbols
        // are created once per selection. A deselected type has its symbols deleted and its key
        // removed.
        markerSelectorAdapter.data.forEach {
            val symbols = markerMap[it.key]

            if (it.isSelected) {
                if (symbols == null)
                    markerMap[it.key] = symbolManager.create(showResourceSymbolOptions(resourceMap[it.key]))
            } else {
                if (markerMap[it.key] != null)
                    symbolManager.delete(markerMap[it.key])
                markerMap.remove(it.key)
            }
        }

        //之前没有标记时，将相机移到所有标记的中心
        if (hadMarkers == 0) {
            // Runs only when nothing was drawn before. It centers the camera at zoom 13 on the
            // positions of all symbols now in markerMap, for example when one type is turned back
            // on after all were off.
            val cameraPosition = CameraPosition.Builder()
                    .target(MapUtils.getCenterPoint(markerMap.entries.fold(mutableListOf<Symbol>()) { r, t ->
                        r.addAll(t.value)
                        r
                    }.toList().map {
                        it.latLng
                    }))
                    .zoom(13.0)
                    .build()
            mapboxMap.cameraPosition = cameraPosition
        }
    }

    /**
     * A null list gives an empty list. The text offset of 0 and 2 places each label two text-size
     * units below its anchor, under the icon.
     */
    private fun showResourceSymbolOptions(list: List<ResourceModel>?): List<SymbolOptions> {
        return list?.map {
            SymbolOptions()
                    .withLatLng(it.gcj02BoxLatLng)
                    .withIconImage(it.resourceDrawableName)
                    .withIconSize(1.0f)
                    .withTextField(it.resourceName)
                    .withTextSize(10f)
                    .withTextOffset(arrayOf(0.0f, 2.0f))
                    .withDraggable(false)

        } ?: emptyList()
    }


    override fun getPresenter(): ResourceMapBoxPresenter {
        return presenter
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_resource_map_box
    }


    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Opens this screen from any Context.
            context.startActivity(Intent(context, ResourceMapBoxActivity::class.java))
        }
    }

    /**
     * isSelected is declared outside the constructor, so it is not part of the generated equals,
     * hashCode or copy.
     */
    data class MapPointTypeItem(val icon: Int, val name: String, val key: String) {
        var isSelected: Boolean = true
    }

    class MapPointSelectorAdapter() : BaseQuickAdapter<MapPointTypeItem, BaseViewHolder>(R.layout.item_map_marker_selector) {
        /**
         * mutate gives this row its own drawable state, so the tint is not shared with other uses
         * of the same icon. The visibility of img_selected follows isSelected.
         */
        override fun convert(helper: BaseViewHolder, item: MapPointTypeItem?) {
            item?.run {
                helper.setText(R.id.img_desc, item.name).also { baseViewHolder ->
                    var wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(App.app, this.icon)!!).mutate();
                    DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(App.app, R.color.resource_map_class))
                    baseViewHolder.setImageDrawable(R.id.img_type, wrappedDrawable)
                            .setGone(R.id.img_selected, item.isSelected)
                }
            }
        }
    }
}
