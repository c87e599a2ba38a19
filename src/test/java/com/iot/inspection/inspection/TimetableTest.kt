/*
 * Opens the timetable screen with no data and checks that its header and the more link are
 * visible. It then fills the adapter directly and checks the time and place bound on a row.
 * Finally it checks that the back icon finishes the screen.
 */
package com.iot.inspection.inspection

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.TestViews
import com.iot.inspection.page.inspectiontasktimetable.InspectionTaskTimetableActivity
import com.iot.inspection.page.taskplan.TaskModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimetableTest {
    @Before
    fun setUp() {
        // There is no login step here, and the list is expected to start empty.
        TestHost.start()
    }

    @Test
    fun opensWithListAndHeader() {
        val activity = Robolectric.buildActivity(InspectionTaskTimetableActivity::class.java,
            Intent(App.app, InspectionTaskTimetableActivity::class.java)).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.headerView1).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_more).visibility)
        val rv = activity.findViewById<RecyclerView>(R.id.rv_task)
        val adapter = rv.adapter as InspectionTaskTimetableActivity.InspectionTaskAdapter
        assertEquals(0, adapter.itemCount)

        // A row binds its plan time and place
        adapter.setNewData(mutableListOf(TaskModel(1, "08:00-12:00", "P1", "建设路巡检", "建设路1号溢流井", "井盖", 1)))
        val row = TestViews.rows(rv, 1)[0]
        assertEquals("08:00-12:00", TestViews.text(row, R.id.tv_task_time))
        assertEquals("建设路1号溢流井", TestViews.text(row, R.id.tv_task_local))
        // This click makes no assertion, so it is checked only to run without throwing.
        row.findViewById<View>(R.id.img_more).performClick()

        activity.findViewById<View>(R.id.headerView1).findViewById<View>(R.id.back_icon).performClick()
        assertTrue(activity.isFinishing)
    }
}
