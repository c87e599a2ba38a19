/*
 * Starts LocalService under Robolectric and checks that it posts a foreground notification. It
 * also checks that the service logs each location fix it receives, but only until it is destroyed.
 * A Timber tree collects every logged message into a list. The tree is planted inside the test and
 * uprooted afterwards, so only messages logged while it is planted are collected.
 */
package com.iot.inspection.service

import android.content.Intent
import android.os.Looper
import com.iot.inspection.inspection.Tickets
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocalServiceTest {
    private val logged = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Only the message is kept; the priority, tag and throwable are ignored.
            logged += message
        }
    }

    @After
    fun uproot() = Timber.uproot(tree)

    @Test
    fun startedItRunsInTheForegroundAndTakesFixes() {
        Tickets.grantAll()
        Timber.plant(tree)
        // create followed by startCommand runs the service's onCreate and then onStartCommand, as
        // a real start would.
        val controller = Robolectric.buildService(LocalService::class.java, Intent()).create().startCommand(0, 1)
        val service = controller.get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // This advances the main looper's clock by 61 seconds, so delayed work due in that span
        // runs before the fix is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        Tickets.fix(27.83, 113.125)
        shadowOf(Looper.getMainLooper()).idle()
        // The logged list is passed as the failure message, so a failing run shows what was
        // actually logged.
        assertTrue(logged.toString(), logged.contains("LocalService--> 27.83"))

        // Destroyed, the service takes no more fixes
        controller.destroy()
        // The same clock advance happens after destroy, so if the 27.84 fix is not logged, it is
        // not because delayed work is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        Tickets.fix(27.84, 113.125)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(logged.toString(), logged.contains("LocalService--> 27.84"))
    }
}
