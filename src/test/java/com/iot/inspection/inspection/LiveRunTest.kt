/*
 * Exercises the live inspection screen that Tickets.liveScreen opens for a running ticket. It
 * covers the map resources, the problem count, the message entry and the start/pause control with
 * its timer and stored state. It also covers report gating, screen lock, time and mileage
 * formatting, and timer shutdown on destroy. The last test feeds GPS fixes through the shadow
 * LocationManager into the app's keep-live tracking, then checks which points are stored in the
 * task's track, what is posted on RxBus, the distance shown, and the coordinates returned after
 * completeTask. Tests share state through the DAO, TaskStore and RxBus, so each test prepares them
 * before opening the screen.
 */
package com.iot.inspection.inspection

import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.TestViews
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.config.TaskStore
import com.iot.inspection.db.DataBase
import com.iot.inspection.db.LocalEntity
import com.iot.inspection.db.TaskLocalEntity
import com.iot.inspection.ext.RxBus
import com.iot.inspection.page.inspection.problems.TaskProblemsActivity
import com.iot.inspection.page.message.MessageActivity
import com.iot.inspection.receiver.DeviceMangerBc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveRunTest {
    /**
     * A getter, so each use reads DataBase.db after setUp has started the host rather than when
     * the test class is constructed.
     */
    private val dao get() = DataBase.db.localDao()

    @Before
    fun setUp() {
        TestHost.start()
        TestHost.login()
        Tickets.grantAll()
    }

    @Test
    fun resourcesTimerReportCountAndLock() {
        val task = Tickets.running()
        val activity = Tickets.liveScreen(task).get()
        val root = activity.window.decorView
        val map = Tickets.map(root)
        // Resources load asynchronously; one route polyline and two markers mean they are drawn.
        TestHost.waitFor { map.polylines.size == 1 && map.markers.size == 2 }
        TestHost.waitFor { Tickets.text(root, R.id.tv_problem_count) == "1" }
        TestViews.tap(activity.findViewById<View>(R.id.headerView).findViewById(R.id.right_icon))
        assertEquals(MessageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val control = activity.findViewById<View>(R.id.tv_control)
        // Reporting before the run is started only shows the not-working toast.
        activity.findViewById<View>(R.id.tv_report).performClick()
        assertEquals(activity.getString(R.string.not_wroking_report_error), ShadowToast.getTextOfLatestToast())

        control.performClick()
        assertTrue(control.isSelected)
        assertEquals(activity.getString(R.string.pause), Tickets.text(root, R.id.tv_control))
        // Starting sets the stored task state to 1 and adds the ticket to TaskStore's running set;
        // pausing below sets the state back to 0.
        assertEquals(1, dao.queryTask(task.ticketNo)!!.state)
        assertTrue(TaskStore.getRunningTask().contains(task.ticketNo))
        // Waits until the timer has ticked at least once past zero.
        TestHost.waitFor { Tickets.text(root, R.id.tv_time_cost) != "00:00:00" }
        activity.findViewById<View>(R.id.tv_report).performClick()
        // Once the run is started, report opens TaskProblemsActivity instead of showing the toast.
        assertEquals(TaskProblemsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        control.performClick()
        assertFalse(control.isSelected)
        assertEquals(0, dao.queryTask(task.ticketNo)!!.state)

        // Lock screen: without the device admin the add-admin screen opens, with it the screen locks
        activity.findViewById<View>(R.id.tv_lock_screen).performClick()
        TestHost.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).nextStartedActivity.action)
        val dpm = activity.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // After the shadow DevicePolicyManager marks DeviceMangerBc as an active admin, the same
        // tap locks the keyguard instead of requesting admin rights.
        shadowOf(dpm).setActiveAdmin(ComponentName(App.app, DeviceMangerBc::class.java))
        activity.findViewById<View>(R.id.tv_lock_screen).performClick()
        TestHost.waitFor { (activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked }
    }

    @Test
    fun reopenedScreenShowsStoredTimeAndTrackDistance() {
        val task = Tickets.running()
        // Stores a paused run; the reopened screen must restore its time and distance and label
        // the control as start.
        Tickets.storePausedRun(task)
        val activity = Tickets.liveScreen(task).get()
        val root = activity.window.decorView
        assertEquals("01:02:03", Tickets.text(root, R.id.tv_time_cost))
        assertEquals("1.23", Tickets.text(root, R.id.tv_distance))
        assertEquals(activity.getString(R.string.start), Tickets.text(root, R.id.tv_control))
        // showMileage takes metres and truncates kilometres to two decimals: 12345.0 shows 12.34,
        // and 999.0 shows 0.99, not 12.35 or 1.00.
        activity.showMileage(12345.0)
        assertEquals("12.34", Tickets.text(root, R.id.tv_distance))
        activity.showMileage(999.0)
        assertEquals("0.99", Tickets.text(root, R.id.tv_distance))
        // showTime takes milliseconds and drops the remainder: 59 999 ms shows 00:00:59.
        activity.showTime(59_999)
        assertEquals("00:00:59", Tickets.text(root, R.id.tv_time_cost))
    }

    /**
     * Moves the main-looper clock 31 s forward before each simulated GPS fix (5 m accuracy,
     * current timestamps), then idles so the location listeners run.
     */
    private fun fix(lat: Double, lng: Double) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        shadowOf(App.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun closingARunningScreenStopsItsTimer() {
        val screen = Tickets.liveScreen(Tickets.running())
        val root = screen.get().window.decorView
        val start = Tickets.text(root, R.id.tv_time_cost)
        screen.get().findViewById<View>(R.id.tv_control).performClick()
        TestHost.waitFor { Tickets.text(root, R.id.tv_time_cost) != start }
        // Drives the controller through pause, stop and destroy while the timer is running.
        screen.pause().stop().destroy()
        val shown = Tickets.text(root, R.id.tv_time_cost)
        // About 2.5 s of real time with looper idling; if a timer were still posting updates, the
        // shown time would change.
        repeat(125) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(shown, Tickets.text(root, R.id.tv_time_cost))
    }

    @Test
    fun keepAliveRecordsFixesIntoRunningTrack() {
        val task = Tickets.running()
        // Pre-stores a running task row (state 1) with a start time and registers it in TaskStore,
        // so the fixes that follow belong to this run.
        dao.addTaskLocal(TaskLocalEntity().apply { taskId = task.ticketNo; state = 1; startTimeStamp = System.currentTimeMillis() })
        TaskStore.storeTask(task.ticketNo)
        val posted = mutableListOf<LocalEntity>()
        // Collects every LocalEntity posted on RxBus while the fixes arrive.
        RxBus.register<LocalEntity>().subscribe { posted += it }
        val root = Tickets.liveScreen(task).get().window.decorView
        App.app.startKeepLive()

        fix(27.8300, 113.125)
        assertEquals(27.83, App.app.lastLocation!!.latitude, 1e-9)
        // The first fix becomes the first stored track point.
        assertEquals(1, dao.queryTask(task.ticketNo)!!.local!!.size)
        fix(27.83005, 113.125) // about 5 m: the second point is always kept
        fix(27.83010, 113.125) // about 5 m more: dropped
        assertEquals(2, dao.queryTask(task.ticketNo)!!.local!!.size)
        fix(27.83105, 113.125) // about 111 m more
        assertEquals(3, dao.queryTask(task.ticketNo)!!.local!!.size)
        // Four fixes were fed and four were posted, though only three were stored, so posting does
        // not pass through the distance filter.
        assertEquals(4, posted.size)
        // The stored points are about 5.6 m and 111.2 m apart, about 116.8 m in all, which
        // truncates to 0.11 km.
        TestHost.waitFor { Tickets.text(root, R.id.tv_distance) == "0.11" }
        assertNotEquals(null, App.app.lastLocation)

        // the uploaded track lies on the fed fixes, within a few metres
        InspectionApi.completeTask(task.ticketNo, dao.queryTask(task.ticketNo)!!.local, 111, 60_000).blockingFirst()
        val uploaded = InspectionApi.taskDetail(task.ticketNo).blockingFirst().data!![0].coords!!
        val fed = listOf(27.8300, 27.83005, 27.83105)
        // Each bracketed pair is read longitude first, then latitude, matching the destructuring
        // below.
        val points = Regex("\\[([0-9.]+),([0-9.]+)]").findAll(uploaded).map { it.groupValues }.toList()
        assertEquals(3, points.size)
        points.forEachIndexed { i, (_, lng, lat) ->
            assertEquals(113.125, lng.toDouble(), 3e-5)
            // A tolerance of 3e-5 degrees is about 3.3 m of latitude.
            assertEquals(fed[i], lat.toDouble(), 3e-5)
        }
    }
}
