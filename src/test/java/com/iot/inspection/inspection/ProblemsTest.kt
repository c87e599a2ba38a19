/*
 * Drives the problem list of a running ticket and then completes that ticket. A run is seeded in
 * Room and the ticket is marked as running in TaskStore. The live map screen is opened before the
 * problem screen so that the record screen it later starts can be observed. The test then checks
 * the listed problem, that its attachment opens ImageActivity and that the add button opens
 * CreateProblemActivity. Finally it taps the header's right title and reads the completed ticket
 * back through the API.
 */
package com.iot.inspection.inspection

import android.content.Intent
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
import com.iot.inspection.db.TaskLocalEntity
import com.iot.inspection.page.common.img.ImageActivity
import com.iot.inspection.page.inspection.problems.TaskProblemsActivity
import com.iot.inspection.page.inspection.problems.create.CreateProblemActivity
import com.iot.inspection.page.inspectionrecord.InspectionRecordMapBoxActivityV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProblemsTest {
    @Before
    fun setUp() {
        TestHost.start()
        TestHost.login()
        // Both CAMERA and the location permissions are granted here, so neither screen stops at a
        // permission prompt.
        Tickets.grantAll()
    }

    @Test
    fun listsProblemsAndCompletesTicket() {
        // Tickets.running is the seeded ticket XJ202406010003, which has one problem.
        val task = Tickets.running()
        DataBase.db.localDao().addTaskLocal(TaskLocalEntity().apply {
            // The seeded run is running (state 1) and holds 60 000 ms of duration. Its start is 60
            // 000 ms back, and the check of consuming further down is tested against these two
            // amounts.
            taskId = task.ticketNo; state = 1; duration = 60_000; startTimeStamp = System.currentTimeMillis() - 60_000
            // These two points are 0.001° of latitude apart, which is about 111 m, and the journey
            // assertion below expects that distance.
            local = listOf(LocalEntity(27.8300, 113.125), LocalEntity(27.8310, 113.125))
        })
        TaskStore.storeTask(task.ticketNo)
        // The controller is opened and kept here because completing the ticket makes this live
        // screen start the record screen, which is read from it at the end.
        val live = Tickets.liveScreen(task).get()

        val activity = Robolectric.buildActivity(TaskProblemsActivity::class.java,
            Intent(App.app, TaskProblemsActivity::class.java).putExtra("TASK_KEY", task)).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_problem)
        // The list loads asynchronously, so the test polls until the one problem arrives.
        TestHost.waitFor { rv.adapter!!.itemCount == 1 }
        // RecyclerView creates view holders only during layout, so without the measure and layout
        // calls findViewHolderForAdapterPosition would return null.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("河道漂浮物较多", Tickets.text(row, R.id.tv_desc))
        val attachments = row.findViewById<RecyclerView>(R.id.rv_attachment)
        attachments.measure(0, 0); attachments.layout(0, 0, 1080, 300)
        attachments.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(ImageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.tv_add).performClick()
        assertEquals(CreateProblemActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Tapping the right title completes the ticket, and the screen finishes once completion is
        // done.
        TestViews.tap(activity.findViewById<View>(R.id.headerView).findViewById(R.id.right_title))
        TestHost.waitFor { activity.isFinishing }
        val done = InspectionApi.taskDetail(task.ticketNo).blockingFirst().data!![0]
        assertEquals(2, done.state)
        // The expected 111 m comes from the two seeded points, and the tolerance is 2 m.
        assertEquals(111.0, done.journey!!.toDouble(), 2.0)
        assertTrue(done.consuming!! in 119..125)
        assertTrue(done.coords!!.contains("LineString"))
        // A completed ticket must no longer be listed in TaskStore as running.
        assertFalse(TaskStore.getRunningTask().contains(task.ticketNo))
        val record = shadowOf(live).nextStartedActivity
        assertEquals(InspectionRecordMapBoxActivityV2::class.java.name, record.component!!.className)
        assertEquals(task.ticketNo, record.getStringExtra("key_taskId"))
    }
}
