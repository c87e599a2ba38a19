/*
 * Opens the record screen of the seeded ticket XJ202405310001 and checks what it shows. The header
 * fields, the MapboxMap track and the camera are all checked. The first problem row is checked
 * too, and its second attachment must open VideoActivity. Both the track and the problem list
 * arrive asynchronously, so the test waits for them before asserting.
 */
package com.iot.inspection.inspection

import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.adapter.FacilityAdapter
import com.iot.inspection.page.common.video.VideoActivity
import com.iot.inspection.page.inspectionrecord.InspectionRecordMapBoxActivityV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecordTest {
    @Before
    fun setUp() {
        TestHost.start()
        TestHost.login()
    }

    @Test
    fun showsRecordTrackAndProblems() {
        val activity = Robolectric.buildActivity(InspectionRecordMapBoxActivityV2::class.java,
            Intent(App.app, InspectionRecordMapBoxActivityV2::class.java).putExtra("key_taskId", "XJ202405310001")).setup().get()
        val root = activity.window.decorView
        val map = Tickets.map(root)
        // The test waits for both the polyline and the problem count, because they come from
        // separate loads that finish in any order.
        TestHost.waitFor { map.polylines.size == 1 && Tickets.text(root, R.id.tv_problem_count) == "1" }
        assertEquals("1.26", Tickets.text(root, R.id.tv_distance))
        // From 08:10:00 to 08:55:00 is 45 minutes, which is the time-spent value shown.
        assertEquals("45", Tickets.text(root, R.id.tv_time_spent))
        assertEquals("08:10:00", Tickets.text(root, R.id.tv_start_time))
        assertEquals("08:55:00", Tickets.text(root, R.id.tv_end_time))
        assertEquals("XJ202405310001", Tickets.secondText(root, R.id.iv_plan_code))
        assertEquals("建设路周巡检", Tickets.secondText(root, R.id.iv_project_name))
        assertEquals("每周例行巡检", Tickets.secondText(root, R.id.iv_inspection_content))
        // The facility adapter holds the raw content ids 2 and 4 of the ticket.
        assertEquals(listOf(2, 4), (activity.findViewById<RecyclerView>(R.id.rv_inspection_contents).adapter as FacilityAdapter).data)
        // The track polyline carries all 6 recorded points, and the camera is then centred near
        // latitude 27.83.
        assertEquals(6, map.polylines[0].points.size)
        assertEquals(27.83, map.cameraPosition.target!!.latitude, 0.01)
        assertNotNull(activity.findViewById<ImageView>(R.id.img_avatar).drawable)

        val problems = activity.findViewById<RecyclerView>(R.id.rv_inspection_schedule)
        // The problem list is laid out by hand so that its view holders exist.
        problems.measure(0, 0); problems.layout(0, 0, 1080, 1920)
        val row = problems.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("井盖松动", Tickets.text(row, R.id.tv_desc))
        val attachments = row.findViewById<RecyclerView>(R.id.rv_attachment)
        assertEquals(2, attachments.adapter!!.itemCount)
        attachments.measure(0, 0); attachments.layout(0, 0, 1080, 300)
        // Position 1 is the second attachment, and tapping it must open the video player.
        attachments.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(VideoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
