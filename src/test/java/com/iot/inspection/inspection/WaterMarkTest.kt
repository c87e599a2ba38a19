/*
 * Checks the watermark camera screen with a running ticket passed in. In photo mode the preview
 * shows the staff name, the ticket title, the remark and an address resolved from
 * App.app.lastLocation. In video mode the first tap starts recording and a timer, and the second
 * tap stops it. The screen then finishes with result 100 and the path of a non-empty mp4 in
 * Movies.
 */
package com.iot.inspection.inspection

import android.content.Intent
import android.location.Location
import android.os.Environment
import android.view.View
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.page.inspection.watermark.WaterMarkPictureActivity
import com.iot.inspection.page.inspection.watermark.WaterMarkPictureActivity.Companion.KEY_RESULT_DATA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WaterMarkTest {
    @Before
    fun setUp() {
        TestHost.start()
        TestHost.login()
        Tickets.grantAll()
        // External storage is marked mounted because the saved photo or video is written to a
        // public folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @Test
    fun previewShowsStaffTicketAddressAndRemark() {
        // A WGS-84 fix whose GCJ-02 position is near 株洲火车站
        App.app.lastLocation = Location("gps").apply { latitude = 27.8327; longitude = 113.1483 }
        val activity = Robolectric.buildActivity(WaterMarkPictureActivity::class.java,
            Intent(App.app, WaterMarkPictureActivity::class.java).putExtra("camera_mode", 0)
                .putExtra("task_data", Tickets.running()).putExtra("item_data", "河道漂浮物较多")).setup().get()
        val root = activity.window.decorView
        // The labels are composed from the logged-in staff, the ticket title and the item_data
        // extra.
        assertEquals("负责人：zhangsan", Tickets.text(root, R.id.tv_responsible))
        assertEquals("工单：湘江沿岸巡检", Tickets.text(root, R.id.tv_task_name))
        assertEquals("备注：河道漂浮物较多", Tickets.text(root, R.id.tv_remark))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_remark).visibility)
        // The address is resolved asynchronously from the last location, so the test waits for it
        // before asserting.
        TestHost.waitFor { Tickets.text(root, R.id.tv_local).isNotEmpty() }
        assertTrue(Tickets.text(root, R.id.tv_local).contains("株洲火车站"))
        assertTrue(Tickets.text(root, R.id.tv_lng).endsWith("°E"))
        assertTrue(Tickets.text(root, R.id.tv_lat).endsWith("°N"))
    }

    /**
     * This opens the screen in the given camera mode for the running ticket, with no remark.
     */
    private fun camera(mode: Int) = Robolectric.buildActivity(WaterMarkPictureActivity::class.java,
        Intent(App.app, WaterMarkPictureActivity::class.java).putExtra("camera_mode", mode)
            .putExtra("task_data", Tickets.running())).setup().get()

    @Test
    fun videoIsTimedStoppedAndReturnedWith100() {
        val activity = camera(WaterMarkPictureActivity.CAMERA_MODE_VIDEO)
        val root = activity.window.decorView
        activity.findViewById<View>(R.id.img_control).performClick()
        // The timer label reads 00:01 after one second of recording.
        TestHost.waitFor { Tickets.text(root, R.id.tv_timing) == "00:01" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_timing).visibility)
        // A second tap on the same control stops the recording.
        activity.findViewById<View>(R.id.img_control).performClick()
        TestHost.waitFor { activity.isFinishing }
        assertEquals(100, shadowOf(activity).resultCode)
        val file = File(shadowOf(activity).resultIntent.getStringExtra(KEY_RESULT_DATA)!!)
        // The result path must point to a file in Movies that ends in .mp4 and is not empty.
        assertTrue(file.path, file.parentFile!!.name == "Movies" && file.name.endsWith(".mp4") && file.length() > 0)
    }
}
