/*
 * Tests the Mapbox preview, live and record inspection screens, each opened through its own launch
 * helper. The preview test checks route drawing and the camera, that location reaches the map only
 * while the screen is started, the header and check-item list, and the start of a live run with
 * three resources and ticket state 1. The live test reopens a stored paused run with one extra
 * reported problem, then walks through the timer, report gating, mileage from a newly posted track
 * point, screen lock, and completion via RxBus. The record test checks a finished ticket's track,
 * figures and both lists.
 */
package com.iot.inspection.inspection

import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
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
import com.iot.inspection.page.inspection.InspectionMapBoxActivity
import com.iot.inspection.page.inspection.checklist.InspectionCheckListActivity
import com.iot.inspection.page.inspectionrecord.InspectionRecordMapBoxActivity
import com.iot.inspection.page.inspectiontask.InspectionTaskMapBoxActivity
import com.iot.inspection.page.inspectiontask.ResourceModel
import com.iot.inspection.receiver.DeviceMangerBc
import com.iot.inspection.widget.CheckItemErrorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The first Mapbox inspection screens, each started as its start()/gotoActivity starts it. */
@RunWith(RobolectricTestRunner::class)
class MapBoxV1InspectionTest {
    /**
     * A getter, so the DAO is looked up only after setUp has started the host.
     */
    private val dao get() = DataBase.db.localDao()

    @Before
    fun setUp() {
        TestHost.start()
        TestHost.login()
        Tickets.grantAll()
    }

    @Test
    fun previewListsCheckItemsDrawsResourcesAndStarts() {
        val task = Tickets.byNo(0, "XJ202406010001")
        val screen = Robolectric.buildActivity(InspectionTaskMapBoxActivity::class.java,
            TestViews.launched { InspectionTaskMapBoxActivity.gotoActivity(it, task) }).setup()
        val activity = screen.get()
        val root = activity.window.decorView
        val map = Tickets.map(root)
        TestHost.waitFor { map.polylines.size == 1 && map.markers.size == 2 }
        // Four route points; the camera target lies within 0.01 degrees of latitude 27.8305.
        assertEquals(4, map.polylines[0].points.size)
        assertEquals(27.8305, map.cameraPosition.target!!.latitude, 0.01)
        // The map takes no fixes while the screen is stopped, and takes them again once it starts
        screen.pause().stop()
        // While the screen is stopped, this fix must not reach the map's location component.
        Tickets.fix(27.9, 113.13)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotEquals(27.9, map.locationComponent.lastKnownLocation?.latitude)
        screen.restart().resume()
        // Advances the looper 2 s after resuming before the next fix is fed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Tickets.fix(27.91, 113.13)
        TestHost.waitFor { map.locationComponent.lastKnownLocation?.latitude == 27.91 }
        assertEquals("建设路日常巡检", Tickets.text(root, R.id.tv_task_name))
        assertEquals("2024-06-01 18:00:00", Tickets.secondText(root, R.id.item_end_time))
        val items = InspectionApi.taskCheckItems(task.ticketNo).blockingFirst().data!!
        val rv = activity.findViewById<RecyclerView>(R.id.rv_inspection_task)
        // The adapter is filled asynchronously, so the test waits until it holds as many rows as
        // the API returns.
        TestHost.waitFor { rv.adapter!!.itemCount == items.size }
        // Layout is needed before any view holder exists.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        assertEquals(items[0].checkItemName, TestViews.text(rv.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_check_item_name))

        activity.findViewById<View>(R.id.tv_start_inspection).performClick()
        TestHost.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val live = shadowOf(activity).nextStartedActivity
        assertEquals(InspectionMapBoxActivity::class.java.name, live.component!!.className)
        // Three resources are passed to the live screen under KEY_RESOURCE, and reading the ticket
        // back with byNo(1, …) shows state 1.
        assertEquals(3, live.getParcelableArrayListExtra<ResourceModel>("KEY_RESOURCE")!!.size)
        assertEquals(1, Tickets.byNo(1, task.ticketNo).state)
    }

    @Test
    fun liveRunTimerInRoomProblemCountReportLockAndMileage() {
        val task = Tickets.running()
        val items = InspectionApi.taskCheckItems(task.ticketNo).blockingFirst().data!!
        // Reports a problem on the first check item before the screen opens.
        InspectionApi.problemReport(2, task.ticketNo, items[0].checkItemID, "护栏破损").blockingFirst()
        Tickets.storePausedRun(task)
        val activity = Robolectric.buildActivity(InspectionMapBoxActivity::class.java, TestViews.launched {
            InspectionMapBoxActivity.start(it, task, Tickets.routeResources(task.routeID!!))
        }).setup().get()
        val root = activity.window.decorView
        val map = Tickets.map(root)
        TestHost.waitFor { map.polylines.size == 1 && map.markers.size == 2 }
        assertEquals("01:02:03", Tickets.text(root, R.id.tv_time_cost))
        assertEquals("1.23", Tickets.text(root, R.id.tv_distance))
        TestHost.waitFor { Tickets.text(root, R.id.tv_problem_count) == "1" }

        val control = activity.findViewById<View>(R.id.tv_control)
        activity.findViewById<View>(R.id.tv_report).performClick()
        // Report before starting shows the toast; once started it opens
        // InspectionCheckListActivity here, where LiveRunTest's screen opens TaskProblemsActivity.
        assertEquals(activity.getString(R.string.not_wroking_report_error), ShadowToast.getTextOfLatestToast())
        control.performClick()
        assertEquals(activity.getString(R.string.pause), Tickets.text(root, R.id.tv_control))
        assertEquals(1, dao.queryTask(task.ticketNo)!!.state)
        assertTrue(TaskStore.getRunningTask().contains(task.ticketNo))
        TestHost.waitFor { Tickets.text(root, R.id.tv_time_cost) != "01:02:03" }
        activity.findViewById<View>(R.id.tv_report).performClick()
        assertEquals(InspectionCheckListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The keep-live service records a point and posts it: the track is read again, about 111 m more
        dao.addTaskLocal(dao.queryTask(task.ticketNo)!!.apply { local = local!! + LocalEntity(27.8421, 113.125) })
        RxBus.post(LocalEntity(27.8421, 113.125))
        TestHost.waitFor { Tickets.text(root, R.id.tv_distance) == "1.34" }
        // The same metre-to-kilometre truncation: 12345.0 shows 12.34.
        activity.showMileage(12345.0)
        assertEquals("12.34", Tickets.text(root, R.id.tv_distance))

        activity.findViewById<View>(R.id.tv_lock_screen).performClick()
        // Without an active admin, the tap requests ACTION_ADD_DEVICE_ADMIN; once DeviceMangerBc
        // is active, the second tap locks the keyguard at once, with no wait.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).nextStartedActivity.action)
        val dpm = activity.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        shadowOf(dpm).setActiveAdmin(ComponentName(App.app, DeviceMangerBc::class.java))
        activity.findViewById<View>(R.id.tv_lock_screen).performClick()
        assertTrue((activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked)

        // Completion pauses the run and opens the record
        RxBus.post(TaskCompleteMessage)
        // State 0 is the same stored value a pause writes.
        assertEquals(0, dao.queryTask(task.ticketNo)!!.state)
        val record = shadowOf(activity).nextStartedActivity
        assertEquals(InspectionRecordMapBoxActivity::class.java.name, record.component!!.className)
        // The record screen receives the ticket number under key_taskId.
        assertEquals(task.ticketNo, record.getStringExtra("key_taskId"))
    }

    @Test
    fun recordShowsTicketCheckItemsAndTrack() {
        // Opens a finished ticket's record by its number alone.
        val activity = Robolectric.buildActivity(InspectionRecordMapBoxActivity::class.java,
            TestViews.launched { InspectionRecordMapBoxActivity.start(it, "XJ202405310001") }).setup().get()
        val root = activity.window.decorView
        val map = Tickets.map(root)
        TestHost.waitFor { map.polylines.size == 1 }
        // Six track points; the figures below are the ticket's distance, time spent, end time and
        // problem count.
        assertEquals(6, map.polylines[0].points.size)
        assertEquals(27.83, map.cameraPosition.target!!.latitude, 0.01)
        assertEquals("1.26", Tickets.text(root, R.id.tv_distance))
        assertEquals("45", Tickets.text(root, R.id.tv_time_spent))
        assertEquals("08:55:00", Tickets.text(root, R.id.tv_end_time))
        assertEquals("1", Tickets.text(root, R.id.tv_problem_count))
        assertEquals("XJ202405310001", Tickets.secondText(root, R.id.iv_plan_code))
        assertEquals("每周例行巡检", Tickets.secondText(root, R.id.iv_inspection_content))

        // Each list is expected to lay out three rows; the second content row carries the asserted
        // text, and the second schedule row's error view is bound to check item 2.
        val contents = TestViews.rows(activity.findViewById(R.id.rv_inspection_contents), 3)
        assertEquals("雨后井内水位偏高", Tickets.secondText(contents[1], R.id.iv_item))
        val schedule = TestViews.rows(activity.findViewById(R.id.rv_inspection_schedule), 3)
        assertEquals(2L, schedule[1].findViewById<CheckItemErrorView>(R.id.item_error).checkItem!!.checkItemID)
    }
}
