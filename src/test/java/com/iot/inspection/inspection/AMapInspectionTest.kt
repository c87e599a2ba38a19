/*
 * Drives the AMap inspection screens through a ticket's life. The preview lists the ticket's check
 * items and draws the route only after a location fix has loaded its resources. The live run
 * restores a paused run's timer and mileage, switches between running and paused in the local
 * database, opens reporting only while running, and locks the screen through device admin. On
 * completion it leaves for the record screen. The record screen must show a finished ticket's
 * figures and its track converted for the map. Each test starts from reset server data, a login
 * and granted permissions.
 */
package com.iot.inspection.inspection

import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.TestViews
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.config.TaskStore
import com.iot.inspection.db.DataBase
import com.iot.inspection.db.LocalEntity
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.TaskCompleteMessage
import com.iot.inspection.page.inspection.InspectionActivity
import com.iot.inspection.page.inspection.checklist.InspectionCheckListActivity
import com.iot.inspection.page.inspectionrecord.InspectionRecordActivity
import com.iot.inspection.page.inspectiontask.InspectionTaskActivity
import com.iot.inspection.page.inspectiontask.ResourceModel
import com.iot.inspection.receiver.DeviceMangerBc
import com.iot.inspection.widget.CheckItemErrorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The AMap inspection screens, each started as its start()/gotoActivity starts it. */
@RunWith(RobolectricTestRunner::class)
class AMapInspectionTest {
    /**
     * dao is a getter, so each use reads DataBase.db afresh instead of keeping one dao across
     * tests.
     */
    private val dao get() = DataBase.db.localDao()

    @Before
    fun setUp() {
        TestHost.start()
        TestHost.login()
        Tickets.grantAll()
    }

    @Test
    fun previewListsCheckItemsDrawsResourcesOnFixAndStarts() {
        val task = Tickets.byNo(0, "XJ202406010001")
        val activity = Robolectric.buildActivity(InspectionTaskActivity::class.java, TestViews.launched { InspectionTaskActivity.gotoActivity(it, task) }).setup().get()
        val root = activity.window.decorView
        assertEquals("建设路日常巡检", Tickets.text(root, R.id.tv_task_name))
        assertEquals("2024-06-01 08:00:00", Tickets.secondText(root, R.id.item_start_time))
        val items = InspectionApi.taskCheckItems(task.ticketNo).blockingFirst().data!!
        val rv = activity.findViewById<RecyclerView>(R.id.rv_inspection_task)
        TestHost.waitFor { rv.adapter!!.itemCount == items.size }
        // A fixed 1080×1920 layout makes the RecyclerView bind its first rows, so the holder at
        // position 0 is not null.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        assertEquals(items[0].checkItemName, TestViews.text(rv.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_check_item))

        // Resources are asked for on the map's location fixes; until they come, start only toasts
        activity.findViewById<View>(R.id.tv_start_inspection).performClick()
        assertEquals(activity.getString(R.string.resource_not_initial), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).peekNextStartedActivity())
        Tickets.fix(27.83, 113.13)
        // The fix leads to the resource request. Its answer gives one route polyline and two point
        // markers, so the wait is on both counts.
        TestHost.waitFor { activity.map.polylines.size == 1 && activity.map.markers.size == 2 }
        assertEquals(4, activity.map.polylines[0].points.size)
        assertEquals("建设路1号溢流井", activity.map.markers[0].options.title)
        // The map keeps locating at the style's interval, so a fix after the first still comes in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51))
        Tickets.fix(27.84, 113.13)
        TestHost.waitFor { activity.map.myLocation?.latitude == 27.84 }

        activity.findViewById<View>(R.id.tv_start_inspection).performClick()
        TestHost.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val live = shadowOf(activity).nextStartedActivity
        assertEquals(InspectionActivity::class.java.name, live.component!!.className)
        assertEquals(3, live.getParcelableArrayListExtra<ResourceModel>("KEY_RESOURCE")!!.size)
        // Starting gives three resources to the live screen and moves the ticket to state 1 on the
        // server, where byNo finds it under 1.
        assertEquals(1, Tickets.byNo(1, task.ticketNo).state)
    }

    @Test
    fun liveRunTimerInRoomProblemCountReportLockAndMileage() {
        val task = Tickets.running()
        val items = InspectionApi.taskCheckItems(task.ticketNo).blockingFirst().data!!
        InspectionApi.problemReport(2, task.ticketNo, items[0].checkItemID, "护栏破损").blockingFirst()
        // The screen must show this stored paused run on open: 01:02:03 on the timer, 1.23 km of
        // distance, and a problem count of 1 from the report made just before.
        Tickets.storePausedRun(task)
        val activity = Robolectric.buildActivity(InspectionActivity::class.java, TestViews.launched {
            InspectionActivity.start(it, task, Tickets.routeResources(task.routeID!!))
        }).setup().get()
        val root = activity.window.decorView
        assertEquals(1, activity.map.polylines.size)
        assertEquals(2, activity.map.markers.size)
        assertEquals("01:02:03", Tickets.text(root, R.id.tv_time_cost))
        assertEquals("1.23", Tickets.text(root, R.id.tv_distance))
        TestHost.waitFor { Tickets.text(root, R.id.tv_problem_count) == "1" }

        val control = activity.findViewById<View>(R.id.tv_control)
        activity.findViewById<View>(R.id.tv_report).performClick()
        // While paused, report only toasts the not-working error. After control has started the
        // run, the same button opens the check list.
        assertEquals(activity.getString(R.string.not_wroking_report_error), ShadowToast.getTextOfLatestToast())
        control.performClick()
        assertEquals(activity.getString(R.string.pause), Tickets.text(root, R.id.tv_control))
        // Control starts the run: the button then offers pause, the local task's state becomes 1,
        // the ticket joins TaskStore's running set, and the timer moves past the restored value.
        assertEquals(1, dao.queryTask(task.ticketNo)!!.state)
        assertTrue(TaskStore.getRunningTask().contains(task.ticketNo))
        TestHost.waitFor { Tickets.text(root, R.id.tv_time_cost) != "01:02:03" }
        activity.findViewById<View>(R.id.tv_report).performClick()
        assertEquals(InspectionCheckListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // A recorded point and then an AMap fix on the bus: the track is read again, about 111 m more
        dao.addTaskLocal(dao.queryTask(task.ticketNo)!!.apply { local = local!! + LocalEntity(27.8421, 113.125) })
        RxBus.post(AMapLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 27.8421; longitude = 113.125 }))
        // 1.23 km plus about 0.111 km gives 1.341, which shows as 1.34 with two decimals.
        TestHost.waitFor { Tickets.text(root, R.id.tv_distance) == "1.34" }

        control.performClick()
        assertEquals(0, dao.queryTask(task.ticketNo)!!.state)
        // The second tap pauses: the state goes back to 0, and the saved duration is at least the
        // restored 3,723,000 ms (1 h 2 min 3 s) plus the time run.
        assertTrue(dao.queryTask(task.ticketNo)!!.duration >= 3723000)

        activity.findViewById<View>(R.id.tv_lock_screen).performClick()
        // Without an active admin, the lock button asks for device admin. Once the shadow
        // DevicePolicyManager lists DeviceMangerBc as active, the same tap locks the keyguard.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).nextStartedActivity.action)
        val dpm = activity.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        shadowOf(dpm).setActiveAdmin(ComponentName(App.app, DeviceMangerBc::class.java))
        activity.findViewById<View>(R.id.tv_lock_screen).performClick()
        assertTrue((activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked)

        RxBus.post(TaskCompleteMessage)
        // A TaskCompleteMessage on RxBus makes the screen open the record for this ticket, with
        // its number under key_taskId.
        val record = shadowOf(activity).nextStartedActivity
        assertEquals(InspectionRecordActivity::class.java.name, record.component!!.className)
        assertEquals(task.ticketNo, record.getStringExtra("key_taskId"))
    }

    @Test
    fun mileageShowsKilometresWithTwoDecimals() {
        val task = Tickets.running()
        // The intent is built by hand from the extras' keys, with an empty resource list, because
        // only the mileage text is under test here.
        val activity = Robolectric.buildActivity(InspectionActivity::class.java, Intent(App.app, InspectionActivity::class.java)
            .putExtra("KEY_DATA", task).putParcelableArrayListExtra("KEY_RESOURCE", arrayListOf<ResourceModel>())).setup().get()
        // The values are metres. 999 shows as 0.99, not 1.00, so digits past the second decimal
        // are dropped, not rounded. 12345 gives 12.34 and 1005 gives 1.00.
        activity.showMileage(12345.0)
        assertEquals("12.34", Tickets.text(activity.window.decorView, R.id.tv_distance))
        activity.showMileage(999.0)
        assertEquals("0.99", Tickets.text(activity.window.decorView, R.id.tv_distance))
        activity.showMileage(1005.0)
        assertEquals("1.00", Tickets.text(activity.window.decorView, R.id.tv_distance))
    }

    @Test
    fun recordShowsTicketCheckItemsAndTrack() {
        val activity = Robolectric.buildActivity(InspectionRecordActivity::class.java,
            TestViews.launched { InspectionRecordActivity.start(it, "XJ202405310001") }).setup().get()
        val root = activity.window.decorView
        // The record arrives asynchronously, and the track polyline appearing marks that the
        // detail has been applied to the screen.
        TestHost.waitFor { activity.map.polylines.size == 1 }
        assertEquals("1.26", Tickets.text(root, R.id.tv_distance))
        // 45 matches the minutes between the start and end times shown, 08:10:00 and 08:55:00.
        assertEquals("45", Tickets.text(root, R.id.tv_time_spent))
        assertEquals("08:10:00", Tickets.text(root, R.id.tv_start_time))
        assertEquals("08:55:00", Tickets.text(root, R.id.tv_end_time))
        assertEquals("1", Tickets.text(root, R.id.tv_problem_count))
        assertEquals("建设路周巡检", Tickets.secondText(root, R.id.iv_project_name))
        // The track is drawn in GCJ-02: shifted a few hundred metres from the stored WGS84 points
        val first = activity.map.polylines[0].points[0]
        assertEquals(6, activity.map.polylines[0].points.size)
        // The first drawn longitude must differ from the stored 113.1281 by 0.001 to 0.01 degrees,
        // so a point drawn unconverted fails this check.
        assertTrue(Math.abs(first.longitude - 113.1281) in 0.001..0.01)
        assertEquals(15f, activity.map.cameraPosition.zoom)
        assertNotNull(activity.findViewById<android.widget.ImageView>(R.id.img_avatar).drawable)

        val contents = TestViews.rows(activity.findViewById(R.id.rv_inspection_contents), 3)
        assertEquals("雨后井内水位偏高", Tickets.secondText(contents[1], R.id.iv_item))
        val schedule = TestViews.rows(activity.findViewById<RecyclerView>(R.id.rv_inspection_schedule), 3)
        // Row 1 of the schedule uses view type 2, the error row, and its CheckItemErrorView
        // carries check item 2.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rv_inspection_schedule).findViewHolderForAdapterPosition(1)!!.itemViewType)
        assertEquals(2L, schedule[1].findViewById<CheckItemErrorView>(R.id.item_error).checkItem!!.checkItemID)
    }
}
