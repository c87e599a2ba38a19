package com.iot.inspection

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.iot.inspection.api.AuthApi
import com.iot.inspection.config.AuthStore
import com.iot.inspection.page.login.UserInfo
import com.sun.net.httpserver.HttpServer
import org.eclipse.paho.android.service.MqttService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.device.Broker
import stubs.device.Device
import stubs.server.Server
import java.net.InetSocketAddress

/**
 * The host's part for the tests: the stand-ins from stubs/ (server, broker, device) run once per
 * test run, and Paho's MqttService is bound for MqttAndroidClient as Android would bind it.
 */
object TestHost {
    const val PHONE = "13800000000"
    const val PASSWORD = "123456"

    private val started by lazy {
        Server.start(3020)
        Broker.start()
        Device.start("tcp://127.0.0.1:1883")
    }

    /** Starts the stand-ins (once) and puts the server's data back to its seed. */
    fun start() {
        started
        // The crash reporter that an earlier test's initSdk installed would end the test JVM on any
        // background thread's exception; the JVM's own handler only prints it.
        Thread.setDefaultUncaughtExceptionHandler(null)
        Server.start(3020).reset()
    }

    /** Logs in through the app's API and stores the login as the login screen does. */
    fun login(phone: String = PHONE, password: String = PASSWORD): UserInfo {
        val user = AuthApi.login(phone, password).blockingFirst().data!!
        AuthStore.storeAuth(user)
        return user
    }

    /**
     * Runs [block] with the stub server stopped; with [reply], a plain server on its port answers
     * every call with that JSON. The stub server and the login come back after.
     */
    fun serverDown(reply: String? = null, block: () -> Unit) {
        Server.start(3020).stop()
        val plain = reply?.let { json ->
            HttpServer.create(InetSocketAddress("127.0.0.1", 3020), 0).apply {
                createContext("/") { ex -> json.toByteArray().let { ex.sendResponseHeaders(200, it.size.toLong()); ex.responseBody.use { out -> out.write(it) } } }
                start()
            }
        }
        try {
            block()
        } finally {
            plain?.stop(0)
            start()
            login()
        }
    }

    fun bindMqttService() {
        val binder = Robolectric.buildService(MqttService::class.java).create().get().onBind(Intent())
        shadowOf(App.app).setComponentNameAndServiceForBindService(ComponentName(App.app, MqttService::class.java), binder)
    }

    /** Runs the main looper until [done] holds, or fails after [seconds]. */
    fun waitFor(seconds: Long = 30, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
