/*
 * Checks the camera list and stream screens against the stub server. After the data reset and a
 * stored login, the list must show two rows whose fields come from label-value layouts. A tap on
 * the first row must start the stream screen, which hands the stream URL to the GSY player and
 * starts it. The intent the list started is read from its shadow and given to a fresh Robolectric
 * build, as the system would deliver it.
 */
package com.iot.inspection.camera

import android.widget.TextView
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.TestViews
import com.iot.inspection.page.camera.CameraListActivity
import com.iot.inspection.page.camera.SimpleCameraActivity
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    @Before
    fun setUp() {
        TestHost.start()
        // start comes first because it puts the server's data back to its seed; login then stores
        // the auth as the login screen does.
        TestHost.login()
    }

    @Test
    fun listsCamerasAndPlaysTheStream() {
        val activity = Robolectric.buildActivity(CameraListActivity::class.java).setup().get()
        val rows = TestViews.rows(activity.findViewById(R.id.rv_camera), 2)
        // Each field is an included layout whose value sits in tv_right, so the lookup goes
        // through the include's id first. The second row has no remark and shows an empty string.
        fun second(row: Int, id: Int) = rows[row].findViewById<android.view.View>(id).findViewById<TextView>(R.id.tv_right).text.toString()
        assertEquals("33020000001320000001", second(0, R.id.iv_device_code))
        assertEquals("湘江风光带球机", second(0, R.id.iv_device_name))
        assertEquals("风光带北段", second(0, R.id.iv_remark))
        assertEquals("", second(1, R.id.iv_remark))

        rows[0].performClick()
        val stream = Robolectric.buildActivity(SimpleCameraActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val player = stream.findViewById<StandardGSYVideoPlayer>(R.id.detail_player)
        assertEquals("http://inspection-server.example:3020/files/sample.mp4", player.url)
        assertTrue(player.isPlaying)
    }
}
