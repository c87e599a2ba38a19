/*
 * Tests the event-type chips and the attachment strip of the problem-submit screen. The chips must
 * list three event types in a fixed order, each with its own background colour resource. Tile 0 of
 * the strip is the add tile. Attachments added through the adapter open ImageActivity or
 * VideoActivity depending on their type, and removing one shifts the rest forward. setUp starts
 * the host and grants permissions but does not log in.
 */
package com.iot.inspection.inspection

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.TestViews
import com.iot.inspection.page.common.img.ImageActivity
import com.iot.inspection.page.common.video.VideoActivity
import com.iot.inspection.page.problemsubmit.AttachmentModel
import com.iot.inspection.page.problemsubmit.ProblemSubmitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProblemSubmitTest {
    @Before
    fun setUp() {
        TestHost.start()
        Tickets.grantAll()
    }

    @Test
    fun eventChipsAndAttachmentStrip() {
        val activity = Robolectric.buildActivity(ProblemSubmitActivity::class.java,
            Intent(App.app, ProblemSubmitActivity::class.java)).setup().get()
        val chips = TestViews.rows(activity.findViewById(R.id.rv_event_type), 3)
        assertEquals(listOf("压力事件", "人为事件", "设备事件"), chips.map { TestViews.text(it, R.id.tv_event_type) })
        // Colour resources are resolved through ContextCompat and compared with the ColorDrawable
        // background of each chip's rl_bg.
        assertEquals(listOf(R.color.event_pressure_color, R.color.event_artificial_color, R.color.event_unit_color).map { ContextCompat.getColor(App.app, it) },
            chips.map { (it.findViewById<View>(R.id.rl_bg).background as ColorDrawable).color })

        // Tile 0 is the add tile without a remove button; its tap only runs the permission check
        val strip = activity.findViewById<RecyclerView>(R.id.rv_attachment)
        val add = TestViews.rows(strip, 1)[0]
        assertEquals(View.INVISIBLE, add.findViewById<View>(R.id.img_remove).visibility)
        add.performClick()
        // nextStartedActivity is null, so no picker screen was opened.
        assertNull(shadowOf(activity).nextStartedActivity)

        // Attachments after it preview and remove
        val adapter = strip.adapter as ProblemSubmitActivity.AttachmentAdapter
        // Adds a .jpg and an .mp4 straight to the adapter, behind the add tile.
        adapter.addData(AttachmentModel("/sdcard/Pictures/a.jpg", null))
        adapter.addData(AttachmentModel("/sdcard/Movies/b.mp4", null))
        val rows = TestViews.rows(strip, 3)
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.img_remove).visibility)
        // Only the video tile is checked for the play icon.
        assertEquals(View.VISIBLE, rows[2].findViewById<View>(R.id.img_video_play).visibility)
        // Tapping the image tile opens ImageActivity, and tapping the video tile opens
        // VideoActivity.
        rows[1].performClick()
        assertEquals(ImageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        rows[2].performClick()
        assertEquals(VideoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Removing row 1 leaves two rows, with the video moved to index 1 of adapter.data.
        rows[1].findViewById<View>(R.id.img_remove).performClick()
        TestViews.rows(strip, 2)
        assertEquals("/sdcard/Movies/b.mp4", adapter.data[1].path)
    }
}
