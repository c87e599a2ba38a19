/*
 * Drives a device over MQTT to report water-quality readings and shows them in eight item rows.
 * The start button begins a timer that repeatedly subscribes to the device topic and publishes
 * START_ON, but only while the client is connected. The stop button cancels that timer and
 * publishes START_OFF. Replies arrive through RxBus, and a CONTENT message on the device topic
 * stops the timer and fills the rows. startDispose is the shared handle that all three paths
 * cancel through disposeStart.
 */
package com.iot.inspection.page.waterquality.versionupdate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import com.iot.inspection.config.Constants
import com.iot.inspection.config.DetectCMDType
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseActivity
import com.iot.inspection.config.MqttDetectModel
import com.iot.inspection.config.WaterQualityModel
import com.iot.inspection.ext.AppMqttMessage
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.gson
import com.iot.inspection.ext.normalScheduler
import com.iot.inspection.ext.toJson
import com.iot.inspection.widget.ItemView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber
import java.util.concurrent.TimeUnit

class WaterQualityVersionUpdateActivity : BaseActivity() {

    /**
     * Handle of the current resend timer; it stays null until start runs with a connected client.
     */
    private var startDispose: Disposable? = null

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, WaterQualityVersionUpdateActivity::class.java))
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_water_quality_version_update
    }

    override fun initView(savedInstanceState: Bundle?) {
        setHeadTitle(App.app.getString(R.string.water_quality_version_update))

        findViewById<Button>(R.id.btn_start).setOnClickListener {
            start()
        }
        findViewById<Button>(R.id.btn_stop).setOnClickListener {
            sendEnd()
        }


        initBus()
    }

    /**
     * The timer is cancelled before the connection check, so polling stops even when the stop
     * command cannot be published.
     */
    private fun sendEnd() {
        disposeStart()
        if (App.app.mqttAndroidClient != null && App.app.mqttAndroidClient!!.isConnected) {
            App.app.publishMessage(Constants.DEVICE_TOPIC, askCMD(DetectCMDType.START_OFF).toJson(), 0, false) {

            }
        }
    }

    /**
     * Does nothing when no timer exists or it is already disposed, so start, stop and CONTENT
     * handling can all call it.
     */
    private fun disposeStart() {
        if (startDispose != null && !startDispose!!.isDisposed)
            startDispose!!.dispose()
    }

    private fun start() {
        // Cancelling first keeps at most one timer alive when the button is pressed again. If the
        // client is not connected, no new timer is started.
        disposeStart();
        if (App.app.mqttAndroidClient != null && App.app.mqttAndroidClient!!.isConnected) {
            // Re-send the start command every 20 seconds until a content message arrives
            startDispose = Observable.interval(0, 20, TimeUnit.SECONDS)
                    .normalScheduler()
                    .subscribe {
                        // it is the tick count: tick 0 fires at once, tick 1 after 20 s, tick 2
                        // after 40 s.
                        Timber.d("$it")
                        // Each tick subscribes to the topic again and publishes only when that
                        // subscription reports success, so a failed subscribe skips that tick's
                        // command.
                        App.app.mqttSubscribe(Constants.DEVICE_TOPIC) { isSuccess ->
                            if (isSuccess) {
                                App.app.publishMessage(Constants.DEVICE_TOPIC, askCMD(DetectCMDType.START_ON).toJson(), 0, false) {
                                    Toast.makeText(App.app.applicationContext, "发送成功 ", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }.also { disposes += it }
        }
    }

    /**
     * Builds an outgoing command with the given type and null as the second constructor argument.
     */
    fun askCMD(cmd: String): MqttDetectModel =
            MqttDetectModel(
                    cmd,
                    null
            )

    private fun initBus() {

        disposes += RxBus.register<AppMqttMessage>().subscribe {
            Timber.d("topic-->(${it.topic}) message---->(${it.payload})")
            if (it.topic == Constants.DEVICE_TOPIC) {
                try {
                    // A malformed payload throws here, and the empty catch swallows it, so the
                    // screen stays unchanged.
                    val mqttModel = gson.fromJson(it.payload, MqttDetectModel::class.java)

                    if (mqttModel.type == DetectCMDType.CONTENT) {
                        // Any CONTENT message stops the resend timer, even one that carries no
                        // water data.
                        disposeStart()
                        mqttModel.message?.run {
                            waterData?.run {
                                initWaterData(this)
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }

    }

    /**
     * Each value is shown with a fixed unit suffix, e.g. a PH of 7.2 becomes "7.2PH"; ORP is shown
     * without a unit.
     */
    private fun initWaterData(waterData: WaterQualityModel) {
        findViewById<ItemView>(R.id.item_ph).setSecondText("${waterData.PH}PH")
        findViewById<ItemView>(R.id.item_zs).setSecondText("${waterData.ZS}NTU")
        findViewById<ItemView>(R.id.item_cod).setSecondText("${waterData.COD}mg/L")
        findViewById<ItemView>(R.id.item_nh4).setSecondText("${waterData.NH4}mg/L")
        findViewById<ItemView>(R.id.item_orp).setSecondText("${waterData.ORP}")
        findViewById<ItemView>(R.id.item_cond).setSecondText("${waterData.cond}uS/cm")
        findViewById<ItemView>(R.id.item_temp).setSecondText("${waterData.temp}℃")
        findViewById<ItemView>(R.id.item_doVal).setSecondText("${waterData.doVal}mg/L")
    }
}
