/*
 * Shared helpers for the inspection tests. They look up seeded tickets of staff 1 and store a
 * paused run in Room. They also build the live map screen with the resources of the ticket's route
 * and grant permissions. Other helpers wait for a MapboxMap, read TextViews and simulate GPS
 * fixes.
 */
package com.iot.inspection.inspection

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.api.MapApi
import com.iot.inspection.db.DataBase
import com.iot.inspection.db.LocalEntity
import com.iot.inspection.db.TaskLocalEntity
import com.iot.inspection.page.inspection.InspectionMapBoxActivityV2
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.page.inspectiontask.ResourceModel
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Seed tickets of staff 1, read through the app's API, and small view helpers for these tests. */
object Tickets {
    /**
     * The ticket is fetched with checkTask, and single throws unless exactly one returned ticket
     * has that number.
     */
    fun byNo(state: Int, ticketNo: String): InspectionTaskModel =
        InspectionApi.checkTask(state, 1, 100).blockingFirst().data!!.single { it.ticketNo == ticketNo }

    /** XJ202406010003: running, route 2 with two points, one problem. */
    fun running() = byNo(1, "XJ202406010003")

    /** Stores a paused run in Room: 01:02:03, and two points 0.0111° of latitude apart, about 1234 m. */
    fun storePausedRun(task: InspectionTaskModel) = DataBase.db.localDao().addTaskLocal(TaskLocalEntity().apply {
        // State 0 marks the run as paused, and 3 723 000 ms is 1 h 2 min 3 s.
        taskId = task.ticketNo; state = 0; duration = 3723000
        local = listOf(LocalEntity(27.8300, 113.125), LocalEntity(27.8411, 113.125))
    })

    /**
     * The result is wrapped in an ArrayList because putParcelableArrayListExtra accepts only that
     * type.
     */
    fun routeResources(routeId: Long): ArrayList<ResourceModel> = ArrayList(MapApi.mapRouteDetail(routeId).blockingFirst().data!!)

    fun grantAll() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)

    /**
     * This returns the controller after setup rather than the activity, so a caller can call get
     * on it or use it for shadows. routeID must not be null.
     */
    fun liveScreen(task: InspectionTaskModel) = Robolectric.buildActivity(InspectionMapBoxActivityV2::class.java,
        Intent(App.app, InspectionMapBoxActivityV2::class.java).putExtra("KEY_DATA", task)
            .putParcelableArrayListExtra("KEY_RESOURCE", routeResources(task.routeID!!))).setup()

    /** The map the screen's MapView hands out. */
    fun map(root: View): MapboxMap {
        var map: MapboxMap? = null
        // getMapAsync may call back later, so the map is captured in a local and polled.
        root.findViewById<MapView>(R.id.map_view).getMapAsync { map = it }
        com.iot.inspection.TestHost.waitFor { map != null }
        return map!!
    }

    /**
     * This reads the tv_right TextView nested in the item view with the given id, which is where
     * the value of a compound row sits.
     */
    fun secondText(root: View, itemView: Int): String =
        root.findViewById<View>(itemView).findViewById<TextView>(R.id.tv_right).text.toString()

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /** A GPS fix for the application of this test (App.app keeps the first test's one). */
    fun fix(lat: Double, lng: Double) =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // Each fix is stamped with the current wall clock and elapsed realtime, and it carries
            // an accuracy of 5 m.
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
}
