/*
 * Runs the AMap ticket screen under Robolectric for a ticket already marked running in Room. It
 * checks that the elapsed-time clock stops once the screen is destroyed, and that the map, problem
 * count, track distance, pause and resume, report and lock controls behave. Each test seeds a
 * TaskLocalEntity with state 1 and a start time of now before opening the screen. Location fixes
 * go through Robolectric's LocationManager shadow, with the main-looper clock moved between them.
 */
package com.iot.inspection.waterquality

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.amap.api.maps.MapView
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.config.TaskStore
import com.iot.inspection.db.DataBase
import com.iot.inspection.db.TaskLocalEntity
import com.iot.inspection.inspection.Tickets
import com.iot.inspection.page.inspection.checklist.InspectionCheckListActivity
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.page.waterquality.WaterQualityTaskActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The older ticket runner on AMap: route and points, time kept in Room, problem count, track distance, report, lock. */
@RunWith(RobolectricTestRunner::class)
class WaterQualityTaskActivityTest {
    /**
     * A getter, so DataBase.db is read on each use and not when JUnit constructs the test
     * instance.
     */
    private val dao get() = DataBase.db.localDao()

    private fun fix(lat: Double, lng: Double) {
        // Moves the virtual clock 31 s before each fix, so consecutive fixes are more than 30 s
        // apart on the main-looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        shadowOf(App.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // Accuracy is 5 m. time comes from wall-clock millis, while elapsedRealtimeNanos comes
            // from Robolectric's SystemClock, the clock that looper idling moves.
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // Runs the listener work the simulated fix queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * KEY_RESOURCE carries the route's resources, and routeID!! throws for a task without a route.
     * These keys are upper-case, unlike key_data on the Mapbox screen.
     */
    private fun open(task: InspectionTaskModel) = Robolectric.buildActivity(WaterQualityTaskActivity::class.java,
        Intent(App.app, WaterQualityTaskActivity::class.java).putExtra("KEY_DATA", task)
            .putParcelableArrayListExtra("KEY_RESOURCE", Tickets.routeResources(task.routeID!!))).setup()

    @Test
    fun closingTheScreenOfARunningTicketStopsItsClock() {
        TestHost.start()
        TestHost.login()
        val task = Tickets.running()
        dao.addTaskLocal(TaskLocalEntity().apply { taskId = task.ticketNo; state = 1; startTimeStamp = System.currentTimeMillis() })
        val time = TestScheduler()
        // Timers on the computation scheduler now run only when the test advances time, and
        // finally restores the default.
        RxJavaPlugins.setComputationSchedulerHandler { time }
        try {
            val controller = open(task)
            // The decor view is kept so its text can still be read after the activity is
            // destroyed.
            val root = controller.get().window.decorView
            controller.pause().stop().destroy()
            val shown = Tickets.text(root, R.id.tv_time_cost)
            time.advanceTimeBy(1, TimeUnit.MINUTES)
            shadowOf(Looper.getMainLooper()).idle()
            // A clock still subscribed after destroy would have changed this text after one
            // virtual minute.
            assertEquals(shown, Tickets.text(root, R.id.tv_time_cost))
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    @Test
    fun runsTheTicketOnAMapWithTimeTrackAndReport() {
        TestHost.start()
        TestHost.login()
        Tickets.grantAll()
        val task = Tickets.running()
        dao.addTaskLocal(TaskLocalEntity().apply { taskId = task.ticketNo; state = 1; startTimeStamp = System.currentTimeMillis() })
        TaskStore.storeTask(task.ticketNo)
        // Only check items in state 2 (error) count as problems
        val items = InspectionApi.taskCheckItems(task.ticketNo).blockingFirst().data!!
        // Item 0 gets a state-2 report with text and item 1 a state-1 report, so exactly one
        // problem is expected.
        InspectionApi.problemReport(2, task.ticketNo, items[0].checkItemID, "破损").blockingFirst()
        InspectionApi.problemReport(1, task.ticketNo, items[1].checkItemID).blockingFirst()
        App.app.startKeepLive()
        val activity = open(task).get()
        val root = activity.window.decorView
        val map = activity.findViewById<MapView>(R.id.map_view).map
        // One polyline and two markers are expected right after setup, without waiting.
        assertEquals(1, map.polylines.size)
        assertEquals(2, map.markers.size)
        TestHost.waitFor { Tickets.text(root, R.id.tv_problem_count) == "1" }
        assertEquals(activity.getString(R.string.pause), Tickets.text(root, R.id.tv_control))
        // Here the default computation scheduler runs, so the test waits in real time for the
        // clock to leave 00:00:00.
        TestHost.waitFor { Tickets.text(root, R.id.tv_time_cost) != "00:00:00" }

        // Fixes reach the running track through the keep-alive service, and the AMap fix event refreshes the distance.
        // App.app and its keep-alive service outlive a test in this JVM, and the clock starts again each test:
        // the clock first moves past fixes that earlier tests fed to the service's location requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        fix(27.8300, 113.125)
        fix(27.83105, 113.125) // about 117 m
        // The 0.00105° of latitude between the two fixes is about 0.117 km; the expected 0.11
        // holds only if the distance is shown cut, not rounded, to two decimals.
        TestHost.waitFor { Tickets.text(root, R.id.tv_distance) == "0.11" }

        val control = activity.findViewById<View>(R.id.tv_control)
        // The first tap pauses (control deselected, Room state 0); the second resumes (selected,
        // state 1).
        control.performClick()
        assertFalse(control.isSelected)
        assertEquals(0, dao.queryTask(task.ticketNo)!!.state)
        control.performClick()
        assertTrue(control.isSelected)
        assertEquals(1, dao.queryTask(task.ticketNo)!!.state)

        activity.findViewById<View>(R.id.tv_report).performClick()
        // nextStartedActivity removes the intent it returns, so the lock check below sees only the
        // intent started after it.
        assertEquals(InspectionCheckListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.tv_lock_screen).performClick()
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).nextStartedActivity.action)
    }
}
