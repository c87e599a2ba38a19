/*
 * Tests the second preview screen, opened directly with a ticket under KEY_DATA. For an ordinary
 * ticket it checks the header times, route line and camera target. It also checks the facility
 * list with its check-item popup and the toast for an empty item list, and that starting opens the
 * second live screen with three resources and moves the ticket to state 1. For a ticket drawn with
 * a single marker, the start tap first shows a tips popup, and only its acknowledge button starts
 * the live screen. setUp here logs in but grants no permissions.
 */
package com.iot.inspection.inspection

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.page.inspection.InspectionMapBoxActivityV2
import com.iot.inspection.page.inspectiontask.InspectionTaskMapBoxActivityV2
import com.iot.inspection.page.inspectiontask.ResourceModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PreviewTest {
    @Before
    fun setUp() {
        TestHost.start()
        TestHost.login()
    }

    /**
     * Builds the preview with the ticket read by Tickets.byNo(0, …) and runs the activity through
     * setup, which starts its layout and loading.
     */
    private fun open(ticketNo: String) = Robolectric.buildActivity(InspectionTaskMapBoxActivityV2::class.java,
        Intent(App.app, InspectionTaskMapBoxActivityV2::class.java).putExtra("KEY_DATA", Tickets.byNo(0, ticketNo))).setup().get()

    @Test
    fun showsTicketRouteFacilitiesAndStarts() {
        val activity = open("XJ202406010001")
        val root = activity.window.decorView
        val map = Tickets.map(root)
        TestHost.waitFor { map.polylines.size == 1 && map.markers.size == 2 }
        assertEquals("建设路日常巡检", Tickets.text(root, R.id.tv_task_name))
        assertEquals("2024-06-01 08:00:00", Tickets.secondText(root, R.id.item_start_time))
        assertEquals("2024-06-01 18:00:00", Tickets.secondText(root, R.id.item_end_time))
        assertEquals(4, map.polylines[0].points.size)
        // The camera target must lie within 0.01 degrees of these coordinates on both axes.
        assertEquals(27.8305, map.cameraPosition.target!!.latitude, 0.01)
        assertEquals(113.1335, map.cameraPosition.target!!.longitude, 0.01)

        // Facilities by type name; the detail button lists the facility's check items
        val rv = activity.findViewById<RecyclerView>(R.id.rv_inspection_task)
        // Layout is needed before any view holder exists.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 800)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("溢流井", row.findViewById<TextView>(R.id.tv_facility_name).text.toString())
        row.findViewById<View>(R.id.btn_detail).performClick()
        // The detail popup appears asynchronously; its list holds this facility's two check items.
        TestHost.waitFor { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val items = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_check_item)
        assertEquals(2, items.adapter!!.itemCount)
        // Calling loadCheckItemSuccess directly with an empty list shows the empty-items toast
        // instead of a list.
        activity.loadCheckItemSuccess(emptyList())
        assertEquals(activity.getString(R.string.facility_check_item_is_empty), ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.tv_start_inspection).performClick()
        TestHost.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val live = shadowOf(activity).nextStartedActivity
        assertEquals(InspectionMapBoxActivityV2::class.java.name, live.component!!.className)
        assertEquals(3, live.getParcelableArrayListExtra<ResourceModel>("KEY_RESOURCE")!!.size)
        assertEquals(1, Tickets.byNo(1, "XJ202406010001").state)
    }

    @Test
    fun specialWorkShowsTipsBeforeStarting() {
        val activity = open("XJ202406010002")
        val map = Tickets.map(activity.window.decorView)
        TestHost.waitFor { map.markers.size == 1 }
        // For this ticket the button still shows the plain start label.
        assertEquals(activity.getString(R.string.inspection_start), Tickets.text(activity.window.decorView, R.id.tv_start_inspection))
        activity.findViewById<View>(R.id.tv_start_inspection).performClick()
        // The start tap shows the tips popup and starts no activity yet.
        val tips = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(tips.isShowing)
        assertFalse(shadowOf(activity).peekNextStartedActivity() != null)
        // Only the popup's tv_know button goes on to start the live screen, and the ticket reaches
        // state 1.
        tips.contentView.findViewById<View>(R.id.tv_know).performClick()
        TestHost.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(1, Tickets.byNo(1, "XJ202406010002").state)
    }
}
