/*
 * Exercises the ticket plan list across its three state tabs. 22 extra waiting tickets are created
 * through the API so that paging can be checked: 20 items come first, and loadMoreTask then brings
 * the total to 24. The test covers the create flow through TaskCreateMessage and the start of a
 * waiting ticket, which turns on KeepLive and opens the preview. It also checks the row update
 * through TaskStateRefreshMessage and that a done ticket opens its record screen.
 */
package com.iot.inspection.inspection

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fanjun.keeplive.KeepLive
import com.google.android.material.tabs.TabLayout
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.TaskCreateMessage
import com.iot.inspection.ext.TaskStateRefreshMessage
import com.iot.inspection.page.inspection.create.CreateTaskActivityV2
import com.iot.inspection.page.inspectionrecord.InspectionRecordMapBoxActivityV2
import com.iot.inspection.page.inspectiontask.InspectionTaskMapBoxActivityV2
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.page.taskplan.TaskPlanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskPlanTest {
    @Before
    fun setUp() {
        TestHost.start()
        TestHost.login()
        // The location and storage permissions are granted here, because starting a ticket from
        // the list needs them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @Test
    fun listsTabsPagesCreatesAndOpensTickets() {
        // 22 more waiting tickets, so the first page (20) does not hold them all
        repeat(22) {
            // Each created ticket is a waiting one (state 0), and blockingFirst makes sure it
            // exists before the screen loads.
            InspectionApi.createTaskV2("批量$it", "", false, "2026-01-01", "2026-01-02", 1L, listOf(2)).blockingFirst()
        }
        val activity = Robolectric.buildActivity(TaskPlanActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_task)
        val adapter = rv.adapter as TaskPlanActivity.TaskAdapter
        // The first page stops at 20 items even though more waiting tickets exist.
        TestHost.waitFor { adapter.data.size == 20 }
        // The activity opens on the tab of waiting tickets, state 0.
        assertTrue(adapter.data.all { it.state == 0 })

        activity.getPresenter().loadMoreTask(0)
        // After the second page the tab holds 24 tickets, which is the 22 created here plus 2 that
        // were already seeded.
        TestHost.waitFor { adapter.data.size == 24 }

        // The header's "+" opens create; a created ticket shows after TaskCreateMessage
        activity.findViewById<View>(R.id.headerView1).findViewById<View>(R.id.right_icon).performClick()
        assertEquals(CreateTaskActivityV2::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        InspectionApi.createTaskV2("新的工单", "", false, "2026-01-01", "2026-01-02", 1L, listOf(2)).blockingFirst()
        // Posting TaskCreateMessage is what makes the list reload, since the ticket itself is
        // created directly through the API.
        RxBus.post(TaskCreateMessage)
        TestHost.waitFor { adapter.data.any { it.ticketTitle == "新的工单" } }

        // A waiting ticket starts keep-alive and opens the preview
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        // Tabs 0, 1 and 2 list the tickets of states 0, 1 and 2.
        assertEquals(3, tabs.tabCount)
        tabs.getTabAt(1)!!.select()
        TestHost.waitFor { adapter.data.isNotEmpty() && adapter.data.all { it.state == 1 } }
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The preview starts asynchronously after the row is tapped, so the test waits before
        // reading it.
        TestHost.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // Starting from the list turns on KeepLive before the preview opens.
        assertTrue(KeepLive.isRunning())
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(InspectionTaskMapBoxActivityV2::class.java.name, preview.component!!.className)
        assertEquals(adapter.data[0].ticketNo, preview.getParcelableExtra<InspectionTaskModel>("KEY_DATA")!!.ticketNo)

        // TaskStateRefreshMessage updates the row
        RxBus.post(TaskStateRefreshMessage(2, adapter.data[0].ticketNo))
        // The state is asserted right after post, with no wait, so the row's state is changed
        // during the post call itself.
        assertEquals(2, adapter.data[0].state)

        // A done ticket opens its record
        tabs.getTabAt(2)!!.select()
        TestHost.waitFor { adapter.data.isNotEmpty() && adapter.data.all { it.state == 2 } }
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        // A row with state 2 opens InspectionRecordMapBoxActivityV2 keyed by its ticket number.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val record = shadowOf(activity).nextStartedActivity
        assertEquals(InspectionRecordMapBoxActivityV2::class.java.name, record.component!!.className)
        assertEquals(adapter.data[0].ticketNo, record.getStringExtra("key_taskId"))
    }
}
