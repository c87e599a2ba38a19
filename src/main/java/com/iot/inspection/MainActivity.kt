/*
 * Runs the app's main screen. A ViewPager2 with swiping turned off shows three tab fragments, and
 * the bottom navigation bar picks the page by item id. While the activity lives, it listens on
 * RxBus for logout messages and ends the MQTT session before opening login. On each resume it
 * starts the keep-alive service if that service is not running. It can also download map tiles for
 * offline use: it reads a region outline from a bundled GeoJSON asset, takes its bounding box, and
 * registers a Mapbox offline region that is activated only over Wi-Fi.
 */
package com.iot.inspection

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ServiceUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.iot.inspection.base.BaseActivity
import com.iot.inspection.base.BaseFragment
import com.iot.inspection.config.AuthStore
import com.iot.inspection.config.Constants
import com.iot.inspection.config.MyKeepLiveService
import com.iot.inspection.config.TaskStore
import com.iot.inspection.ext.LogoutMessage
import com.iot.inspection.ext.Permission
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.openFile2String
import com.iot.inspection.ext.toJson
import com.iot.inspection.page.login.LoginActivity
import com.iot.inspection.page.main.home.HomeFragmentV2
import com.iot.inspection.page.main.message.TabMsgFragment
import com.iot.inspection.page.main.mine.MineFragment
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.mapbox.mapboxsdk.offline.OfflineRegionError
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition
import io.reactivex.rxkotlin.plusAssign
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import timber.log.Timber

class MainActivity : BaseActivity() {

    /**
     * Each page's position in this list is the index the bottom navigation passes to
     * setCurrentItem: 0 home, 1 messages, 2 mine. Reordering the list without changing the when
     * branches below sends taps to the wrong page.
     */
    private val fragments: List<BaseFragment<*>> by lazy {
        listOf(HomeFragmentV2(), TabMsgFragment(), MineFragment())
    }
    /**
     * The adapter hands back these same fragment instances instead of building new ones in
     * createFragment.
     */
    private val mainPageAdapter by lazy { MainFragmentAdapter(this, fragments) }


    override fun initView(savedInstanceState: Bundle?) {

        // Logout clears auth and opens the login screen once the MQTT disconnect ends, whether it
        // succeeds or fails, and at once with no MQTT client.
        disposes += RxBus.bus.ofType(LogoutMessage::class.java).doOnError { it.printStackTrace() }
            .subscribe {
                // Both success and failure of the disconnect lead into this one listener, so
                // logout always finishes.
                val signOut = object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        AuthStore.clearAuth()
                        LoginActivity.start(this@MainActivity)
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) =
                        onSuccess(asyncActionToken)

                }
                // The staff id string is the user context for the disconnect. When userInfo is
                // null, the safe call gives null and toString turns it into the text "null".
                App.app.mqttAndroidClient?.disconnect(AuthStore.userInfo?.staffID.toString(), signOut)
                    ?: signOut.onSuccess(null)
            }

        setShowBaseHeader(false)


        findViewById<ViewPager2>(R.id.vp).apply {
            // Swiping is turned off, so pages change only through the bottom navigation bar.
            isUserInputEnabled = false
            adapter = mainPageAdapter
        }
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).apply {
            // A null tint list draws the menu icons in their own colors instead of tinting them by
            // selection state.
            itemIconTintList = null
            // Returning true marks the tapped item as selected. An unknown id returns false and
            // leaves the current selection as it is.
            setOnNavigationItemSelectedListener {
                when (it.itemId) {
                    R.id.home -> {
                        this@MainActivity.findViewById<ViewPager2>(R.id.vp).setCurrentItem(0)
                        true
                    }
                    R.id.msg -> {
                        this@MainActivity.findViewById<ViewPager2>(R.id.vp).setCurrentItem(1)
                        true
                    }
                    R.id.mine -> {
                        this@MainActivity.findViewById<ViewPager2>(R.id.vp).setCurrentItem(2)
                        true
                    }
                    else -> false
                }
            }
        }
        //判断是否有正在执行的任务
        if (!TaskStore.getRunningTask().isNullOrEmpty()) {
            // startKeepLive is passed to Permission.checkAppPermission as a callback instead of
            // being called directly, and only when a running task exists.
            Permission.checkAppPermission(this) {
                App.app.startKeepLive()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Checking first avoids sending another start command to a service that is already running
        // every time the screen comes back.
        val isStartKeepLive = ServiceUtils.isServiceRunning(MyKeepLiveService::class.java)
        Timber.d("isStartKeepLive--->$isStartKeepLive")
        if (!isStartKeepLive) {
            this.startService(Intent(this, MyKeepLiveService::class.java))
        }
    }


    /**
     * Lazy, so the OfflineManager is obtained only on first use by the offline map code.
     */
    private val offlineManager by lazy { OfflineManager.getInstance(this) }

    /**
     * 下载地图
     */
    private fun initOfflineMap() {

        // A missing or empty list of stored regions starts a new download. Existing regions are
        // only logged by their metadata, so no second region is created once one exists.
        offlineManager.listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<out OfflineRegion>?) {
                if (offlineRegions.isNullOrEmpty()) {
                    createOfflineRegion()

                } else {
                    Timber.d("--offlineRegions--->${offlineRegions.joinToString {
                        String(it.metadata)
                    }}")
                }

            }

            override fun onError(error: String?) {
                Timber.d("-error->$error")
            }

        })

    }

    /**
     * 创建离线下载
     */
    fun createOfflineRegion() {

        // A missing asset, a missing key, or a JSON shape that does not match the casts below
        // throws here. The exception is only printed, and no region is created.
        try {
            //读取GeoJson数据
            val jsonString = assets.openFile2String("hunan.geoJson")

            val root = JsonParser.parseString(jsonString)
            val features = root.asJsonObject.getAsJsonArray("features")
            val targetName = "株洲市"

            // Takes the first feature whose properties.name equals targetName. If none matches,
            // the chain below yields null and the method returns early.
            val selectFeature = features.toList().find {
                it.asJsonObject.getAsJsonObject("properties").get("name").asString == targetName
            }

            val coordinates =
                    selectFeature?.asJsonObject?.getAsJsonObject("geometry")?.getAsJsonArray("coordinates")
            // Two levels of indexing reach the outer ring of the first polygon in MultiPolygon
            // nesting, a list of coordinate pairs.
            val coordinatesList =
                    coordinates?.get(0)?.asJsonArray?.get(0)?.asJsonArray?.toList() ?: return
            val builder = LatLngBounds.Builder()

            // GeoJSON stores longitude first, so index 1 is latitude and index 0 is longitude. For
            // example, [113.1, 27.8] becomes LatLng(27.8, 113.1), and the bounds are the box
            // around every ring point.
            val latLngBounds =
                    builder.includes(coordinatesList.map { e ->
                        LatLng(e.asJsonArray[1].asDouble,
                            e.asJsonArray[0].asDouble)
                    }).build()
            // The screen pixel ratio is passed so downloaded tiles match the device density.
            val density = resources.displayMetrics.density
            // Tiles for the street style are fetched over the bounding box for zoom levels 13
            // through 16.
            val definition = OfflineTilePyramidRegionDefinition(
                "mapbox://styles/mapbox/streets-v11",
                latLngBounds,
                13.0,
                16.0,
                density
            )
            //第二个参数是元信息，标识离线地图区域

            offlineManager.createOfflineRegion(definition,
                JsonObject().apply {
                    // This metadata tags the region. initOfflineMap later logs it by decoding the
                    // bytes back into a string.
                    addProperty("FIELD_REGION_NAME", Constants.OFFLINE_NAME)
                }.toJson().toByteArray(),
                object : OfflineManager.CreateOfflineRegionCallback {
                    override fun onCreate(offlineRegion: OfflineRegion?) {
                        if (offlineRegion != null) {
                            // Wi-Fi is checked only at creation. Off Wi-Fi, the region stays
                            // registered but is never activated, and because initOfflineMap then
                            // finds a stored region, it will not create or start one again.
                            if (NetworkUtils.isWifiConnected()) {
                                offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE)
                                //下载进度
                                offlineRegion.setObserver(object : OfflineRegion.OfflineRegionObserver {
                                    override fun onStatusChanged(status: OfflineRegionStatus) {
                                        // Calculate the download percentage
                                        val percentage =
                                                if (status.requiredResourceCount >= 0) (100.0 * status.completedResourceCount / status.requiredResourceCount) else 0.0

                                        // A completed download logs success. Otherwise, progress
                                        // is logged only when the required count is precise: for
                                        // example, 250 completed of 1000 required gives 25.0.
                                        if (status.isComplete) {
                                            // Download complete
                                            Timber.d("Region downloaded successfully.")
                                        } else if (status.isRequiredResourceCountPrecise) {
                                            Timber.d("Region download percentage $percentage")
                                        }

                                    }

                                    override fun onError(error: OfflineRegionError?) {
                                        // If an error occurs, print to logcat
                                        Timber.d("--onError->${error?.message}")
                                    }

                                    // Hitting the tile count limit is only logged here.
                                    override fun mapboxTileCountLimitExceeded(limit: Long) {
                                        Timber.d("---mapboxTileCountLimitExceeded--> $limit")

                                    }

                                })
                            }
                        }

                    }

                    override fun onError(error: String?) {
                        Timber.d("---onError->$error")
                    }

                })


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Serves the given fragments by position to ViewPager2. The page count equals the list size.
     */
    class MainFragmentAdapter(
        fragmentActivity: FragmentActivity,
        private val list: List<Fragment>
    ) : FragmentStateAdapter(fragmentActivity) {
        override fun getItemCount() = list.size

        override fun createFragment(position: Int): Fragment = list[position]

    }

    /**
     * Supplies the layout that must contain the vp pager and bottomNavigationView ids looked up in
     * initView.
     */
    override fun getLayoutRes(): Int = R.layout.activity_main
}
