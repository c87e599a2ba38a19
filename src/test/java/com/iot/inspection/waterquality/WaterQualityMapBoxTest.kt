/*
 * Drives the Mapbox water-quality screen under Robolectric and checks four things: the ticket
 * marker, the flow from start through measuring to report, the stored readings of a submitted
 * ticket, and the retry dialog when no reading arrives. Each test connects through
 * DeviceTopic.connect in @Before, so the capture of device-topic messages exists before any screen
 * opens. @After tears the screen, the capture and the MQTT client down in that order. Ticket state
 * is checked by polling WaterQualityApi lists by process tag.
 */
package com.iot.inspection.waterquality

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.api.WaterQualityApi
import com.iot.inspection.config.MqttDetectModel
import com.iot.inspection.ext.AppMqttMessage
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.gson
import com.iot.inspection.page.waterquality.WaterQualityMapBoxActivity
import com.iot.inspection.page.waterquality.WaterQualityTaskModel
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import io.reactivex.disposables.Disposable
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.device.Device
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** Device topic messages as the app receives them (it subscribes to the topic it publishes on). */
internal class DeviceTopic {
    /**
     * Copy-on-write, so waitFor predicates on the test thread can iterate the list while the
     * subscription appends to it.
     */
    val payloads = CopyOnWriteArrayList<String>()
    /**
     * Only messages on Device.TOPIC are kept, in arrival order, until close disposes the
     * subscription.
     */
    private val sub: Disposable = RxBus.register<AppMqttMessage>().filter { it.topic == Device.TOPIC }.subscribe { payloads += it.payload }
    /**
     * Parses every captured payload with gson and returns their type fields in arrival order, such
     * as start_on, then content, then start_off in the flow the tests expect.
     */
    fun types() = payloads.map { gson.fromJson(it, MqttDetectModel::class.java).type }
    /**
     * Matches the raw text "content" including its quotes, so the first payload carrying that word
     * (such as one whose type is content) is parsed. It throws NoSuchElementException when none
     * has arrived, and message!! throws when that payload has no message.
     */
    fun firstContent() = gson.fromJson(payloads.first { it.contains("\"content\"") }, MqttDetectModel::class.java).message!!
    /**
     * Must run when the test ends, or the RxBus subscription stays registered and keeps collecting
     * messages from later tests.
     */
    fun close() = sub.dispose()

    companion object {
        /** Starts the stand-ins, logs in and connects the app's MQTT client (a fresh client id per test). */
        fun connect(): DeviceTopic {
            TestHost.start()
            TestHost.login()
            TestHost.bindMqttService()
            // Stays null until the connect callback runs, so waitFor can tell "no answer yet"
            // apart from a failed connect (false).
            var connected: Boolean? = null
            App.app.mqttConnect(System.nanoTime()) { connected = it }
            TestHost.waitFor { connected != null }
            assertEquals(true, connected)
            // The capture starts only here, after connecting, so messages published earlier are
            // not in payloads.
            return DeviceTopic()
        }

        // Every argument may be null, because JUnit still runs @After when @Before failed before
        // topic was set, and a test may null its controller after destroying the screen itself.
        fun disconnect(topic: DeviceTopic?, vararg controllers: ActivityController<out Activity>?) {
            controllers.forEach { it?.pause()?.stop()?.destroy() }
            topic?.close()
            App.app.mqttAndroidClient?.disconnect()
        }
    }
}

/**
 * Blocks on the first list emission for a process tag. It returns the first ticket whose ticketNo
 * equals no, or the first ticket when no is null, and null when nothing matches. So waitFor {
 * ticket(1, no) != null } waits until the server lists the ticket under tag 1. data!! throws if
 * the response has no list.
 */
internal fun ticket(tag: Int, no: String? = null): WaterQualityTaskModel? =
    WaterQualityApi.waterQualityList(tag).blockingFirst().data!!.firstOrNull { no == null || it.ticketNo == no }

/** The popup window shows once the activity window is attached, which needs the clock to move a frame. */
internal fun popup(): PopupWindow? {
    // Moves the virtual main-looper clock 20 ms on every call, so each call to popup, and
    // therefore to reading, advances the clock again.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    // A popup that exists but has been dismissed counts as none.
    return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }
}
/**
 * Finds the reading row by id inside the popup, then the value TextView tv_right within that row;
 * it throws if no popup is showing.
 */
internal fun reading(id: Int) = popup()!!.contentView.findViewById<View>(id).findViewById<TextView>(R.id.tv_right).text.toString()
/**
 * With no dialog the safe call yields null, and toString then gives the text "null", so contains
 * checks fail instead of throwing.
 */
internal fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_loading)?.text.toString()

@RunWith(RobolectricTestRunner::class)
class WaterQualityMapBoxTest {
    private var topic: DeviceTopic? = null
    private var controller: ActivityController<WaterQualityMapBoxActivity>? = null

    @Before
    fun connect() {
        topic = DeviceTopic.connect()
    }

    @After
    fun close() = DeviceTopic.disconnect(topic, controller)

    // Keeps the controller so @After can destroy the screen; setup runs create, start and resume
    // and makes the activity visible.
    private fun open(ticket: WaterQualityTaskModel): WaterQualityMapBoxActivity {
        val intent = Intent(App.app, WaterQualityMapBoxActivity::class.java).putExtra("key_data", ticket)
        controller = Robolectric.buildActivity(WaterQualityMapBoxActivity::class.java, intent).setup()
        return controller!!.get()
    }


    @Test
    fun ticketPointIsAMarker() {
        val activity = open(ticket(0)!!)
        var map: MapboxMap? = null
        activity.findViewById<MapView>(R.id.map_view).getMapAsync { map = it }
        // Markers appear only after the map is ready, so the test polls until there is exactly
        // one.
        TestHost.waitFor { map?.markers?.size == 1 }
        val position = map!!.markers[0].position
        // Expects the first tag-0 ticket's point at 27.842, 113.128 within 1e-9, and a camera zoom
        // of exactly 13.0.
        assertEquals(27.842, position.latitude, 1e-9)
        assertEquals(113.128, position.longitude, 1e-9)
        assertEquals(13.0, map!!.cameraPosition.zoom, 0.0)
    }

    @Test
    fun startMovesToState1AsksTheDeviceShowsItsReadingsAndReports() {
        val activity = open(ticket(0, "SZ202406010001")!!)
        activity.findViewById<TextView>(R.id.tv_control).performClick()
        TestHost.waitFor { ticket(1, "SZ202406010001") != null }
        TestHost.waitFor { popup() != null }
        // The counter should read attempt 1 of 3, and the dialog must be closed once the popup
        // with readings is up; the dialog text doubles as the failure message.
        assertTrue(dialogText(), dialogText().contains("1/3"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val water = topic!!.firstContent().waterData
        // Expected texts are built from the first content message: PH as the bare number, COD and
        // doVal with mg/L appended, so a COD of 12.5 reads 12.5mg/L.
        assertEquals("${water.PH}", reading(R.id.item_ph))
        assertEquals("${water.COD}mg/L", reading(R.id.item_cod))
        assertEquals("${water.doVal}mg/L", reading(R.id.item_doVal))
        assertTrue(reading(R.id.item_battery).endsWith("%"))
        // A start_off must follow the content message on the topic, and the very first message
        // must be start_on.
        TestHost.waitFor { topic!!.types().dropWhile { it != "content" }.contains("start_off") }
        assertEquals("start_on", topic!!.types()[0])

        popup()!!.contentView.findViewById<View>(R.id.tv_report).performClick()
        // Reporting from the popup finishes the screen, after which the ticket is listed under tag
        // 2 with the measured PH and doVal stored.
        TestHost.waitFor { activity.isFinishing }
        val reported = ticket(2, "SZ202406010001")!!
        assertEquals(water.PH, reported.PH!!, 1e-9)
        assertEquals(water.doVal, reported.doVal!!, 1e-9)
    }

    @Test
    fun submittedTicketShowsItsStoredReadings() {
        // A tag-2 ticket opens straight into its popup without a tap, shows stored readings with
        // units, and hides the report button.
        val activity = open(ticket(2)!!)
        TestHost.waitFor { popup() != null }
        assertEquals("报告", activity.findViewById<TextView>(R.id.tv_control).text.toString())
        assertEquals("7.21", reading(R.id.item_ph))
        assertEquals("356.0uS/cm", reading(R.id.item_cond))
        assertEquals(View.GONE, popup()!!.contentView.findViewById<View>(R.id.tv_report).visibility)
    }

    @Test
    fun withNoAnswerTheDialogClosesAfterTheThirdSend() {
        // The device object at the broker address is stopped before the screen opens, so no
        // content message answers the start.
        Device.start("tcp://127.0.0.1:1883").stop()
        val time = TestScheduler()
        // Routes the computation scheduler to the TestScheduler, so timers on it fire only when
        // the test triggers or advances time. The finally block clears the handler so later tests
        // get the default scheduler.
        RxJavaPlugins.setComputationSchedulerHandler { time }
        try {
            val activity = open(ticket(1)!!)
            activity.findViewById<TextView>(R.id.tv_control).performClick()
            for (n in 1..3) {
                // triggerActions runs work due at the current virtual time on every poll, since
                // the send for attempt n may be scheduled after the first poll.
                TestHost.waitFor { time.triggerActions(); dialogText().contains("$n/3") }
                if (n < 3) assertTrue(ShadowDialog.getLatestDialog().isShowing)
                // Advances 40 s of virtual time per attempt, so the dialog must be closed by 120
                // s, after the third attempt.
                time.advanceTimeBy(40, TimeUnit.SECONDS)
            }
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            TestHost.waitFor { topic!!.types().contains("start_off") }
            // One start_on per attempt, three in all, then a single start_off.
            assertEquals(listOf("start_on", "start_on", "start_on", "start_off"), topic!!.types().take(4))
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null)
            // Brings the device back for later tests.
            Device.start("tcp://127.0.0.1:1883")
        }
    }
}
