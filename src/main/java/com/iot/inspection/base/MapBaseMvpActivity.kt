/*
 * Base activity that runs a Mapbox MapView through the activity lifecycle and sets up the map
 * before handing it to a subclass. Setup is a chain of callbacks: initViews, then getMapAsync,
 * then the style load, then the offline region listing, then initCamera and finally
 * onMapInitialized. Because of this order, subclasses should touch symbolManager and
 * markerViewManager only from onMapInitialized onward. Each lifecycle override calls the
 * superclass first and then forwards to the MapView. onDestroy releases only the objects that
 * setup actually created.
 */
package com.iot.inspection.base

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.iot.inspection.R
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.localization.LocalizationPlugin
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import timber.log.Timber

abstract class MapBaseMvpActivity<P : BasePresenter<*>> : BaseMVPActivity<P>() {

    /**
     * Assigned inside the style-loaded callback, so reading it before onMapInitialized throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var symbolManager: SymbolManager
    protected lateinit var markerViewManager: MarkerViewManager
    /**
     * Assigned in onMapReady; the activity can be destroyed before that, which is why onDestroy
     * checks isInitialized.
     */
    private lateinit var mapboxMap: MapboxMap

    /**
     * Created on first access, which normally happens in the style-loaded callback when offline
     * regions are listed.
     */
    val offlineManager: OfflineManager by lazy {
        OfflineManager.getInstance(this@MapBaseMvpActivity)
    }

    abstract fun getMapView(): MapView
    /**
     * Last step of the setup chain, called from initCamera after the camera position is set, when
     * both managers already exist.
     */
    abstract fun onMapInitialized(mapboxMap: MapboxMap)

    override fun initViews(savedInstanceState: Bundle?) {
        getMapView()?.let { mapView ->
            mapView.onCreate(savedInstanceState)
            mapView.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(mapboxMap: MapboxMap) {
                    // Stored so that onDestroy can clear the map later.
                    this@MapBaseMvpActivity.mapboxMap = mapboxMap
                    val styleUrl = "mapbox://styles/mapbox/streets-v11"
                    mapboxMap.setStyle(Style.Builder().fromUri(styleUrl),
                        object : Style.OnStyleLoaded {
                            override fun onStyleLoaded(style: Style) {
                                LocalizationPlugin(mapView, mapboxMap, style).setMapLanguage("name")
                                //remove 一些widgets
                                mapboxMap.uiSettings.isLogoEnabled = false
                                mapboxMap.uiSettings.isCompassEnabled = false
                                mapboxMap.uiSettings.isAttributionEnabled = false

                                //设置定位相关
                                mapboxMap.locationComponent.apply {
                                    // Activation takes the loaded style, which is why this runs
                                    // inside onStyleLoaded and not in onMapReady.
                                    activateLocationComponent(
                                        LocationComponentActivationOptions.builder(this@MapBaseMvpActivity, style)
                                            .locationComponentOptions(
                                                LocationComponentOptions.builder(this@MapBaseMvpActivity)
                                                    .trackingGesturesManagement(true)
                                                    .accuracyColor(ContextCompat.getColor(this@MapBaseMvpActivity, R.color.app_blue))
                                                    .build()
                                            )
                                            .useDefaultLocationEngine(true)
                                            .build()
                                    )
                                    //设置可见
                                    isLocationComponentEnabled = true
                                    //相机定位模式
                                    cameraMode = CameraMode.TRACKING_COMPASS
                                    renderMode = RenderMode.COMPASS
                                }

                                markerViewManager = MarkerViewManager(mapView, mapboxMap)
                                // Built on the same loaded style, so its layer can be looked up in
                                // that style just below.
                                symbolManager = SymbolManager(getMapView(), mapboxMap, style)
                                symbolManager.apply {
                                    iconAllowOverlap = false
                                    textAllowOverlap = true
                                    setSymbolSpacing(10f)
                                    iconPadding = 0f
                                    (style.getLayer(symbolManager.layerId) as? SymbolLayer)?.apply {
                                        Timber.d("symbolAvoidEdges----> ${symbolAvoidEdges.name}--->${symbolAvoidEdges.value}")
                                    }
                                    iconTextFitPadding = arrayOf(0f, 0f, 0f, 0f)
                                    Timber.d("symbolManager.symbolSpacing->" + symbolManager.symbolSpacing)
                                    Timber.d("symbolManager.iconPadding->" + symbolManager.iconPadding)
                                }

                                //定位到离线地图
                                offlineManager.listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
                                    // Each outcome ends in initCamera, so onMapInitialized is
                                    // reached whether the list has regions, is empty or null, or
                                    // the query fails.
                                    override fun onList(offlineRegions: Array<OfflineRegion>?) {
                                        if (offlineRegions.isNullOrEmpty()) {
                                            initCamera(mapboxMap)
                                        } else {
                                            // When several regions are stored, only the first one
                                            // positions the camera.
                                            initCamera(mapboxMap, offlineRegions[0])
                                        }
                                    }

                                    override fun onError(error: String?) {
                                        initCamera(mapboxMap)
                                    }

                                })
                            }
                        })

                }
            })
        }
    }

    fun initCamera(mapboxMap: MapboxMap, offlineRegion: OfflineRegion? = null) {
        // Example: a region with minZoom 10 centres the camera on the centre of its bounds at zoom
        // 10; without a region, only zoom 13 is set and no target is given.
        mapboxMap.cameraPosition = if (offlineRegion != null) {
            // Precondition: the region's definition must be an OfflineTilePyramidRegionDefinition,
            // otherwise the cast throws ClassCastException.
            val bounds = (offlineRegion.definition as OfflineTilePyramidRegionDefinition).bounds
            val minZoom = (offlineRegion.definition as OfflineTilePyramidRegionDefinition).minZoom
            CameraPosition.Builder()
                .target(bounds.center)
                .zoom(minZoom)
                .build()
        } else {
            CameraPosition.Builder()
                .zoom(13.0)
                .build()
        }

        // Runs on each path through the offline region callback, after the camera has been placed.
        onMapInitialized(mapboxMap)
    }

    override fun onStart() {
        super.onStart()
        getMapView()?.onStart()
    }

    override fun onResume() {
        super.onResume()
        getMapView()?.onResume()
    }

    override fun onPause() {
        super.onPause()
        getMapView()?.onPause()
    }

    override fun onStop() {
        super.onStop()
        getMapView()?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The manager exists only if the style finished loading before the activity was destroyed.
        if (::markerViewManager.isInitialized) {
            markerViewManager.onDestroy()
        }
        if (::mapboxMap.isInitialized) {
            mapboxMap.clear()
        }
        // Forwarded last, after the marker views and the map content have been released.
        getMapView()?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the MapView keep its own state in the same bundle that later comes back to onCreate
        // through initViews.
        getMapView()?.onSaveInstanceState(outState)
    }

}
