/*
 * Runs WaterQualityActivity against an MQTT broker and a stub device. One test follows a task from
 * the map marker through the start command and the readings to the report. The other stops the
 * device and drives the resend timer with an RxJava TestScheduler. connect opens a DeviceTopic
 * before each test, and close passes that topic and the activity controller to
 * DeviceTopic.disconnect afterwards. open puts the task on the intent under key_data and stores
 * the controller for close.
 */
package com.iot.inspection.waterquality

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.amap.api.maps.MapView
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.page.waterquality.WaterQualityActivity
import com.iot.inspection.page.waterquality.WaterQualityTaskModel
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.device.Device
import java.util.concurrent.TimeUnit

/** The AMap twin of the Mapbox water-quality screen: the same run over MQTT, 20 s apart, at most 5 sends. */
@RunWith(RobolectricTestRunner::class)
class WaterQualityActivityTest {
    private var topic: DeviceTopic? = null
    private var controller: ActivityController<WaterQualityActivity>? = null

    @Before
    fun connect() {
        topic = DeviceTopic.connect()
    }

    @After
    fun close() = DeviceTopic.disconnect(topic, controller)

    private fun open(ticket: WaterQualityTaskModel): WaterQualityActivity {
        val intent = Intent(App.app, WaterQualityActivity::class.java).putExtra("key_data", ticket)
        // The controller is kept in the field so close can reach and tear down this activity after
        // the test.
        controller = Robolectric.buildActivity(WaterQualityActivity::class.java, intent).setup()
        return controller!!.get()
    }


    @Test
    fun markerThenStartAsksTheDeviceShowsItsReadingsAndReports() {
        val activity = open(ticket(0, "SZ202406010001")!!)
        val map = activity.findViewById<MapView>(R.id.map_view).map
        // The test waits for the site's single marker, then checks its title and that the camera
        // is centred on its coordinates to within 1e-9.
        TestHost.waitFor { map.markers.size == 1 }
        assertEquals("湘江一号水质监测点", map.markers[0].options.title)
        assertEquals(27.842, map.cameraPosition.target.latitude, 1e-9)
        assertEquals(113.128, map.cameraPosition.target.longitude, 1e-9)

        activity.findViewById<TextView>(R.id.tv_control).performClick()
        // After control is tapped, the test waits until ticket(1, …) returns a task for the same
        // code before expecting the readings popup.
        TestHost.waitFor { ticket(1, "SZ202406010001") != null }
        TestHost.waitFor { popup() != null }
        // The dialog text must show the send count as 1/5, and the dialog must already be closed
        // by the time the popup with readings is up.
        assertTrue(dialogText(), dialogText().contains("1/5"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The expected readings come from the device's first content message, formatted the way
        // the items show them, for example conductivity followed by uS/cm.
        val water = topic!!.firstContent().waterData
        assertEquals("${water.PH}", reading(R.id.item_ph))
        assertEquals("${water.cond}uS/cm", reading(R.id.item_cond))
        // dropWhile skips every message type before the first content message, so this waits for a
        // start_off sent after the readings arrived.
        TestHost.waitFor { topic!!.types().dropWhile { it != "content" }.contains("start_off") }

        popup()!!.contentView.findViewById<View>(R.id.tv_report).performClick()
        TestHost.waitFor { activity.isFinishing }
        // Reporting finishes the activity, and the NH4 value in ticket(2, …) must equal the
        // device's reading.
        assertEquals(water.NH4, ticket(2, "SZ202406010001")!!.NH4!!, 1e-9)
    }

    @Test
    fun withNoAnswerTheDialogClosesAfterTheFifthSend() {
        // Starting the device and stopping it at once leaves nothing to answer, so every send goes
        // unanswered.
        Device.start("tcp://127.0.0.1:1883").stop()
        val time = TestScheduler()
        // Replacing the computation scheduler means the 20-second waits between sends pass only
        // when the test advances the clock.
        RxJavaPlugins.setComputationSchedulerHandler { time }
        try {
            val activity = open(ticket(1)!!)
            activity.findViewById<TextView>(R.id.tv_control).performClick()
            for (n in 1..5) {
                // triggerActions runs work that is already due; the poll repeats it until the
                // dialog shows send n of 5.
                TestHost.waitFor { time.triggerActions(); dialogText().contains("$n/5") }
                // Before the fifth send the dialog must still be open; after the fifth it closes.
                if (n < 5) assertTrue(ShadowDialog.getLatestDialog().isShowing)
                // Advancing 20 seconds makes the next send due.
                time.advanceTimeBy(20, TimeUnit.SECONDS)
            }
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            TestHost.waitFor { topic!!.types().contains("start_off") }
            // The first six message types must be exactly five start_on followed by one start_off.
            assertEquals(List(5) { "start_on" } + "start_off", topic!!.types().take(6))
        } finally {
            // finally restores the default scheduler and restarts the device, even if an assertion
            // failed, so later tests find it running.
            RxJavaPlugins.setComputationSchedulerHandler(null)
            Device.start("tcp://127.0.0.1:1883")
        }
    }
}
