/*
 * Drives the measurement screen's start and stop buttons over the device topic. It checks that a
 * reading fills eight rows with units, that stop sends start_off, and that start is resent every
 * 20 s until stopped or the screen is destroyed. Setup and teardown reuse DeviceTopic, so the
 * capture exists before the screen is built.
 */
package com.iot.inspection.waterquality

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.page.waterquality.versionupdate.WaterQualityVersionUpdateActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.device.Device
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WaterQualityVersionUpdateTest {
    private var topic: DeviceTopic? = null
    private var controller: ActivityController<WaterQualityVersionUpdateActivity>? = null

    @Before
    fun connect() {
        topic = DeviceTopic.connect()
    }

    @After
    fun close() = DeviceTopic.disconnect(topic, controller)

    @Test
    fun startFillsTheEightRowsAndStopSendsStartOff() {
        controller = Robolectric.buildActivity(WaterQualityVersionUpdateActivity::class.java).setup()
        val activity = controller!!.get()
        fun row(id: Int) = activity.findViewById<View>(id).findViewById<TextView>(R.id.tv_right).text.toString()
        activity.findViewById<View>(R.id.btn_start).performClick()
        // Waits on the doVal row as the sign that a reading has been shown.
        TestHost.waitFor { row(R.id.item_doVal).isNotEmpty() }
        assertEquals("start_on", topic!!.types()[0])
        val water = topic!!.firstContent().waterData
        // Each row is the bare reading followed by its unit text (ORP has none), so a cond of
        // 356.0 reads 356.0uS/cm.
        assertEquals(
            listOf("${water.PH}PH", "${water.ZS}NTU", "${water.COD}mg/L", "${water.NH4}mg/L", "${water.ORP}", "${water.cond}uS/cm", "${water.temp}℃", "${water.doVal}mg/L"),
            listOf(R.id.item_ph, R.id.item_zs, R.id.item_cod, R.id.item_nh4, R.id.item_orp, R.id.item_cond, R.id.item_temp, R.id.item_doVal).map { row(it) })

        activity.findViewById<View>(R.id.btn_stop).performClick()
        TestHost.waitFor { topic!!.types().contains("start_off") }
        // Polls the device object at the broker address until it no longer reports measuring.
        TestHost.waitFor { !Device.start("tcp://127.0.0.1:1883").isMeasuring }
    }

    @Test
    fun startResendsEvery20sUntilStoppedOrClosed() {
        // The device is stopped so that no reading ends the resends.
        Device.start("tcp://127.0.0.1:1883").stop()
        val time = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { time }
        try {
            controller = Robolectric.buildActivity(WaterQualityVersionUpdateActivity::class.java).setup()
            val activity = controller!!.get()
            activity.findViewById<View>(R.id.btn_start).performClick()
            TestHost.waitFor { time.triggerActions(); topic!!.types().size == 1 }
            // After 19 s of virtual time there is still one send; the second comes at 20 s.
            time.advanceTimeBy(19, TimeUnit.SECONDS)
            TestHost.waitFor { true }
            assertEquals(1, topic!!.types().size)
            time.advanceTimeBy(1, TimeUnit.SECONDS)
            TestHost.waitFor { topic!!.types().size == 2 }
            activity.findViewById<View>(R.id.btn_stop).performClick()
            // Had resends continued after stop, 60 s would add three more start_on at 20 s each;
            // exactly one start_off is expected instead.
            time.advanceTimeBy(60, TimeUnit.SECONDS)
            TestHost.waitFor { topic!!.types().size == 3 }
            assertEquals(listOf("start_on", "start_on", "start_off"), topic!!.types())

            // started again, and the screen is closed before any reply
            activity.findViewById<View>(R.id.btn_start).performClick()
            TestHost.waitFor { time.triggerActions(); topic!!.types().size == 4 }
            controller!!.pause().stop().destroy()
            // Nulled so @After does not drive the destroyed screen through its lifecycle again.
            controller = null
            time.advanceTimeBy(60, TimeUnit.SECONDS)
            repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            // Destroying the screen stops the resends and sends no start_off.
            assertEquals(listOf("start_on", "start_on", "start_off", "start_on"), topic!!.types())
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null)
            Device.start("tcp://127.0.0.1:1883")
        }
    }
}
