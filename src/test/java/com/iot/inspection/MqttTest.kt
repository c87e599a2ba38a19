/*
 * One MQTT round trip through the broker that TestHost starts: connect, subscribe to a topic,
 * publish to that same topic and read the message back off RxBus.
 */
package com.iot.inspection

import com.iot.inspection.ext.AppMqttMessage
import com.iot.inspection.ext.RxBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MqttTest {
    @Test
    fun connectSubscribeAndPublishRoundTrip() {
        TestHost.start()
        TestHost.bindMqttService()
        // Stays null until the callback fires, so the waitFor condition can tell an answer from no
        // answer.
        var connected: Boolean? = null
        App.app.mqttConnect(1L) { connected = it }
        TestHost.waitFor { connected != null }
        assertEquals(true, connected)

        val received = mutableListOf<AppMqttMessage>()
        // Registered before publishing, so the echoed message cannot arrive unseen.
        val subscription = RxBus.register<AppMqttMessage>().subscribe { received += it }
        var subscribed: Boolean? = null
        App.app.mqttSubscribe("test/round-trip") { subscribed = it }
        TestHost.waitFor { subscribed != null }
        App.app.publishMessage("test/round-trip", "hello", 0, false, null)
        TestHost.waitFor { received.isNotEmpty() }
        // Disposed before the asserts, so a failed assert does not leave it subscribed.
        subscription.dispose()
        assertEquals("test/round-trip", received[0].topic)
        assertEquals("hello", received[0].payload)
    }
}
