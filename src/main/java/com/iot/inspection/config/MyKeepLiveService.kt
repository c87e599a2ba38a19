/*
 * Keep-alive Android service that runs two location sources once onWorking is called: a Mapbox
 * engine whose fixes arrive every 30 s through one callback, and an AMap client that posts its own
 * results to RxBus. Each Mapbox fix is converted from WGS84 to GCJ02 and stored as
 * App.app.lastLocation. The converted point is then filtered by distance and appended to the saved
 * route of each running task. It is also posted on RxBus as a LocalEntity. A
 * LocationSuccessMessage on RxBus restarts both sources, and onStop shuts them down and hands
 * collection to LocationWorker.
 */
package com.iot.inspection.config

import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.IBinder
import android.os.Looper
import androidx.work.Constraints
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.fanjun.keeplive.config.KeepLiveService
import com.iot.inspection.App
import com.iot.inspection.db.DataBase
import com.iot.inspection.db.LocalEntity
import com.iot.inspection.db.TaskLocalEntity
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.toLatLng
import com.iot.inspection.runnable.LocationWorker
import com.iot.inspection.utils.CoordTransform
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineProvider
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * Title:保活服务
 */
class MyKeepLiveService : Service(), KeepLiveService {
    /**
     * Null until onWorking picks the best available engine, so every use goes through a safe call.
     */
    protected var locationEngine: LocationEngine? = null

    var lastLocation: Location? = null
    /**
     * One lazily created instance, so removeLocationUpdates removes exactly the callback that
     * requestLocationUpdates registered.
     */
    private val locationCallBack: LocationEngineCallback<LocationEngineResult> by lazy {
        object : LocationEngineCallback<LocationEngineResult> {
            override fun onSuccess(result: LocationEngineResult?) {
                // Only the newest fix of a delivered batch is used; an empty or null result is
                // ignored.
                result?.locations?.lastOrNull()?.let {
                    Timber.d("Location ------> lat:${it.latitude}----lng:${it.longitude}")

                    // The transform yields (lng, lat), which is destructured and passed on in lat,
                    // lng order.
                    CoordTransform.transformWGS84ToGCJ02(it.longitude, it.latitude).let { (lng, lat) -> storageLocation(lat, lng) }
                    App.app.lastLocation = it
                }
            }

            override fun onFailure(exception: Exception) {
                Timber.d("Location---error->${exception.message}")
            }
        }
    }
    /**
     * Requests a fix every 30 000 ms but lets the engine hold results for up to 150 000 ms, so one
     * callback may carry several fixes.
     */
    private val locationEngineRequest by lazy {
        LocationEngineRequest.Builder(30000)
            .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
            .setMaxWaitTime(150000).build()
    }
    /**
     * The AMap client uses the same 30 s interval and skips address lookup.
     */
    private val locationOption by lazy {
        AMapLocationClientOption().apply {
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            interval = 30000
            isNeedAddress = false
        }
    }
    private var client: AMapLocationClient? = null

    @Suppress("BinaryOperationInTimber")
    override fun onCreate() {
        super.onCreate()

        onWorking()
    }

    object LocationSuccessMessage

    private var locationSuccessDispose: Disposable? = null

    /**
     * Any earlier subscription is disposed before subscribing again, so repeated calls leave a
     * single handler.
     */
    override fun onWorking() {
        locationEngine = LocationEngineProvider.getBestLocationEngine(App.app)
        if (locationSuccessDispose?.isDisposed == false) {
            locationSuccessDispose?.dispose()
        }
        locationSuccessDispose = RxBus.register<LocationSuccessMessage>().subscribe {
            resetUpdateLocation()
        }
        // Without location permission nothing starts here; resetUpdateLocation checks the
        // permission again on each later message.
        if (AndPermission.hasPermissions(App.app, Permission.Group.LOCATION)) {
            resetUpdateLocation()
        }
    }

    fun resetUpdateLocation() {
        if (AndPermission.hasPermissions(App.app, Permission.Group.LOCATION)) {
            // Removing before requesting keeps the callback registered only once, however often a
            // reset happens.
            locationEngine?.removeLocationUpdates(locationCallBack)
            locationEngine?.requestLocationUpdates(
                locationEngineRequest,
                locationCallBack,
                Looper.getMainLooper()
            )
            // The AMap client is built on the first call and reused; each result it produces goes
            // to RxBus unchanged.
            client = client ?: AMapLocationClient(App.app).apply { setLocationOption(locationOption); setLocationListener { RxBus.post(it) } }
            client?.startLocation()
        }
    }

    /**
     * Appends the point to every stored task whose id is running and whose state is RUNNING. The
     * first and second points are always kept. From then on a point is kept only if it is more
     * than 10 m from the last one, so with three points stored, a fix 8 m away is dropped and one
     * 12 m away is added.
     */
    fun storageLocation(lat: Double, lng: Double) {
        if (checkLocation()) {
            val taskDao = DataBase.db.localDao()
            TaskStore.getRunningTask().forEach {
                taskDao?.queryTask(it)?.let { task ->
                    if (task.state == TaskLocalEntity.RUNNING) {
                        // A null route counts as empty; the copy is edited and then written back
                        // through updateTaskLocal.
                        val locationArray = task.local?.toMutableList() ?: mutableListOf()
                        if (locationArray.isNotEmpty()) {
                            val meter = AMapUtils.calculateLineDistance(
                                locationArray[locationArray.size - 1].toLatLng,
                                LatLng(lat, lng)
                            )
                            Timber.d("LocalService --meter--->$meter")
                            if (meter > 10 || locationArray.size == 1) {
                                locationArray.add(LocalEntity(lat, lng))
                                task.local = locationArray
                                taskDao.updateTaskLocal(task)
                            } else {
                                // ingore
                            }
                        } else {
                            locationArray.add(LocalEntity(lat, lng))
                            task.local = locationArray
                            taskDao.updateTaskLocal(task)
                        }
                    }
                }
            }
        }
        // Posted for every fix, even when no task is running or the user is logged out.
        RxBus.post(LocalEntity(lat, lng))
    }

    /**
     * True only when at least one task id is stored and the user is logged in.
     */
    fun checkLocation(): Boolean {
        return TaskStore.getRunningTask().isNotEmpty() && AuthStore.isLogin
    }

    /**
     * Stops both sources and the RxBus subscription, then queues a LocationWorker with no
     * constraints so collection carries on outside the service.
     */
    override fun onStop() {
        if (locationSuccessDispose?.isDisposed == false) {
            locationSuccessDispose?.dispose()
        }
        locationEngine?.removeLocationUpdates(locationCallBack)
        client?.stopLocation()
        // 如果停止了就自动启用Worker 收集
        WorkManager.getInstance(App.app).apply {
            enqueue(
                OneTimeWorkRequest.Builder(LocationWorker::class.java)
                    .setConstraints(Constraints.NONE)
                    .build()
            )
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


}
