/*
 * Holds app-wide state for the inspection app: the last known location, one MQTT client and a
 * count of visible activities. onCreate only stores the instance behind the companion's app
 * property. initSdk wires up logging, crash reporting, Mapbox, activity tracking, LoadSir and the
 * RxJava error handler. mqttConnect must succeed before mqttSubscribe or publishMessage can do
 * anything, because both report false while the client is not connected. Each incoming MQTT
 * message is posted on RxBus as an AppMqttMessage, and startKeepLive runs a foreground keep-alive
 * service.
 */
package com.iot.inspection

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.fanjun.keeplive.KeepLive
import com.fanjun.keeplive.config.ForegroundNotification
import com.fanjun.keeplive.config.ForegroundNotificationClickListener
import com.iot.inspection.config.MyKeepLiveService
import com.iot.inspection.ext.AppMqttMessage
import com.iot.inspection.ext.GlideApp
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.initLogger
import com.iot.inspection.utils.TileLoadingInterceptor
import com.iot.inspection.widget.ErrorCallBack
import com.kingja.loadsir.core.LoadSir
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import timber.log.Timber

/**
 * The lint warning is silenced because the companion keeps this Application in a static field.
 */
@SuppressLint("StaticFieldLeak")
class App : Application() {
    /**
     * Null until some code assigns a location.
     */
    var lastLocation: Location? = null
    /**
     * Null before the first mqttConnect, and replaced by a new client on every call to it.
     */
    var mqttAndroidClient: MqttAndroidClient? = null
    /**
     * Created on first access, so each startKeepLive call passes the same service instance.
     */
    val keepLiveService by lazy { MyKeepLiveService() }
    /**
     * Applied only after a successful connect. While offline, up to 1000 publishes are kept in
     * memory only, so they are lost with the process. With deleteOldest off, publishes beyond that
     * limit are rejected and older ones are not evicted.
     */
    private val disconnectedBufferOptions by lazy {
        DisconnectedBufferOptions().apply {
            isBufferEnabled = true
            bufferSize = 1000
            isPersistBuffer = false
            isDeleteOldestMessages = false
        }
    }

    companion object {
        private lateinit var instance: App
        /**
         * Reads instance on first access and caches it, so it is usable only after onCreate has
         * run. Earlier access throws because the lateinit field is unset.
         */
        val app: App by lazy { instance }

        /**
         * Runs when the App class is loaded, so these defaults are in place before any
         * SmartRefreshLayout is built.
         */
        init {
            // Every refresh layout gets a MaterialHeader coloured with colorPrimary on white.
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                //全局设置主题颜色
                layout.setPrimaryColorsId(
                    R.color.colorPrimary,
                    android.R.color.white
                )
                MaterialHeader(
                    context
                )
            }
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
                //指定为经典Footer
                ClassicsFooter(context).setDrawableSize(20F)
            }
        }
    }

    /**
     * Clean session is off, so the broker keeps subscriptions and queued QoS 1/2 messages for the
     * client id (the staff id) across reconnects.
     */
    private val mqttConnectOptions by lazy {
        MqttConnectOptions().apply {
            userName = "YOUR_MQTT_USERNAME"
            password = "YOUR_MQTT_PASSWORD".toCharArray()
            isAutomaticReconnect = true
            isCleanSession = false
        }
    }

    /**
     * Counts activities that are started but not yet stopped. For example, A starts (1), B starts
     * (2), A stops (1): the app is still in the foreground.
     */
    private val count = AtomicInteger()

    /**
     * Every callback only logs, except onActivityStarted and onActivityStopped, which move the
     * counter.
     */
    private val activityLifecycleCallback = object : ActivityLifecycleCallbacks {

        override fun onActivityPaused(activity: Activity) {
            Timber.d(activity.localClassName)
        }

        override fun onActivityStarted(activity: Activity) {
            Timber.d(activity.localClassName)
            count.getAndIncrement()
        }

        override fun onActivityDestroyed(activity: Activity) {
            Timber.d(activity.localClassName)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            Timber.d(activity.localClassName)
        }

        override fun onActivityStopped(activity: Activity) {
            count.getAndDecrement()
            Timber.d(activity.localClassName)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Timber.d(activity.localClassName)
        }

        override fun onActivityResumed(activity: Activity) {
            Timber.d(activity.localClassName)
        }

    }

    /**
     * 1000 * 60 = 60000 ms, so one high-accuracy fix per minute, with no address lookup.
     */
    private val locationOption by lazy {
        AMapLocationClientOption().apply {
            locationMode = AMapLocationMode.Hight_Accuracy
            interval = 1000 * 60
            isNeedAddress = false
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        // SDK setup is left to initSdk, which must be called separately.
        instance = this

    }

    /**
     * Call once only. A second call registers the lifecycle callback again, so every start and
     * stop would be counted twice. Activities started before this call are never counted.
     */
    fun initSdk() {
        initLogger(this, false)

        initBugly()
        initMapBox()
        registerActivityLifecycleCallbacks(activityLifecycleCallback)

        initLoading()

        GlideApp.with(this)

        // Without a handler, RxJava passes undeliverable errors to the thread's uncaught-exception
        // handler and the app crashes. Here they are only printed and logged.
        RxJavaPlugins.setErrorHandler {
                e -> e.printStackTrace()
            Timber.d("---->${e.message.toString()}")
        }

    }

    private fun initMapBox() {
        Mapbox.getInstance(this, getString(R.string.mapbox_access_token))
        // The !! throws if Mapbox returns no telemetry object.
        val telemetry = Mapbox.getTelemetry()!!
        telemetry.setDebugLoggingEnabled(false)
        setUpTileLoadingMeasurement()
    }

    /**
     * As a network interceptor, TileLoadingInterceptor sees only tile requests that actually go
     * over the network, not responses served from cache.
     */
    private fun setUpTileLoadingMeasurement() {

        HttpRequestUtil.setOkHttpClient(
            OkHttpClient.Builder()
                .addNetworkInterceptor(TileLoadingInterceptor())
                .build()
        )
    }

    /**
     * Uses ENERGY mode with a foreground notification. The click listener is empty, so tapping the
     * notification does nothing.
     */
    fun startKeepLive() {

        KeepLive.startWork(
            this,
            KeepLive.RunMode.ENERGY,
            ForegroundNotification("持续定位中", "", R.drawable.status_app_icon,
                object : ForegroundNotificationClickListener {
                    override fun foregroundNotificationClick(context: Context?, intent: Intent?) {
                    }

                }),
            keepLiveService
        )
    }

    private fun initBugly() {
        // Debug mode is off. autoCheckUpgrade is off, so upgrade checks happen only when
        // requested, and the icons are used for the upgrade notifications.
        Bugly.init(
            applicationContext,
            "YOUR_BUGLY_APP_ID",
            false
        )
        Beta.autoInit = true
        Beta.autoCheckUpgrade = false
        Beta.largeIconId = R.mipmap.app_icon
        Beta.smallIconId = R.drawable.status_app_icon

    }

    /**
     * Registers ErrorCallBack globally so LoadSir-managed views can switch to the error state.
     */
    private fun initLoading() {
        LoadSir.beginBuilder()
            .addCallback(ErrorCallBack())
            .commit()
    }

    /**
     * Builds a fresh client for the fixed server, using the staff id as client id. The callback is
     * set before connecting so no early message is missed. call receives true only after the
     * broker accepts the connection, and it may be null.
     */
    fun mqttConnect(staffId: Long, call: ((Boolean) -> Unit)?) {
        mqttAndroidClient =
            MqttAndroidClient(this, "tcp://mqtt.example", staffId.toString())

        mqttAndroidClient?.setCallback(
            object : MqttCallbackExtended {
                override fun connectionLost(cause: Throwable?) {
                    Timber.d("connectionLost---->")
                }

                override fun messageArrived(topic: String, message: MqttMessage?) {
                    Timber.d("messageArrived---topic($topic)---message($message)-> messageId(${message?.id})")

                    // A null message or payload becomes an empty string. Otherwise the bytes are
                    // decoded as UTF-8.
                    RxBus.post(AppMqttMessage(topic, message?.payload?.toString(Charsets.UTF_8) ?: ""))
                }

                override fun deliveryComplete(token: IMqttDeliveryToken?) {
                    Timber.d("deliveryComplete---->")
                }

                // Also fires after automatic reconnects (reconnect is true). Subscriptions survive
                // on the broker side because the session is not clean.
                override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                    Timber.d("connectComplete---->")
                }
            }
        )

        mqttAndroidClient?.connect(
            mqttConnectOptions,
            staffId.toString(),
            object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    mqttAndroidClient?.setBufferOpts(disconnectedBufferOptions)
                    call?.invoke(true)
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    call?.invoke(false)
                }
            }
        )
    }

    /**
     * qos defaults to 0. While disconnected, call gets false at once. Otherwise an exception
     * thrown by subscribe gives false, and the broker's answer arrives later through the listener.
     */
    fun mqttSubscribe(topic: String, qos: Int = 0, call: ((Boolean) -> Unit)?) {
        if (mqttAndroidClient?.isConnected == true)
            try {
                mqttAndroidClient!!.subscribe(topic, qos, null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        Timber.d("mqttSubscribe----->$topic----->onSuccess")
                        call?.invoke(true)
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        Timber.d("mqttSubscribe----->$topic----->onFailure")
                        call?.invoke(false)
                    }
                })
            } catch (e: Exception) {
                call?.invoke(false)
            }
        else call?.invoke(false)
    }

    /**
     * Same pattern as mqttSubscribe. toByteArray encodes as UTF-8, matching the decoding in
     * messageArrived.
     */
    fun publishMessage(
        topic: String,
        payload: String,
        qos: Int,
        retained: Boolean,
        call: ((Boolean) -> Unit)?
    ) {
        Timber.d("publishMessage--> topic($topic)  payload($payload)")
        if (mqttAndroidClient?.isConnected == true)
            try {
                mqttAndroidClient?.run {
                    val message = MqttMessage()
                    message.qos = qos
                    message.payload = payload.toByteArray()
                    message.isRetained = retained
                    publish(topic, message, null, object : IMqttActionListener {
                        override fun onSuccess(asyncActionToken: IMqttToken?) {
                            call?.invoke(true)
                        }

                        override fun onFailure(
                            asyncActionToken: IMqttToken?,
                            exception: Throwable?
                        ) {
                            call?.invoke(false)
                        }
                    })
                }
            } catch (e: Exception) {
                call?.invoke(false)
            }
        else call?.invoke(false)
    }

    /**
     * Android calls onTerminate only in emulated processes, so on real devices this unregister
     * normally never runs.
     */
    override fun onTerminate() {
        super.onTerminate()
        unregisterActivityLifecycleCallbacks(activityLifecycleCallback)
    }


    /**
     * True while at least one activity is between onStart and onStop.
     */
    fun isForeground() = count.get() > 0

}
