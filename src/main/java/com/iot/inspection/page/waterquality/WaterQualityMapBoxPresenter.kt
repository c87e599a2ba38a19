/*
 * Runs a water-quality inspection by combining REST calls with MQTT commands on the device topic.
 * startInspection may first register the start with the server, then sendStart publishes a start
 * command right away and every 40 seconds after that. initBus listens on the event bus for
 * device-topic messages, and a CONTENT reply cancels that repeat loop, hands the readings to the
 * view and publishes the stop command. startDispose is the handle that sendStart, disposeStart and
 * sendEnd share, and onDestroy also sends the stop command.
 */
package com.iot.inspection.page.waterquality

import android.widget.Toast

import com.iot.inspection.config.Constants
import com.iot.inspection.config.DetectCMDType
import com.iot.inspection.App
import com.iot.inspection.api.WaterQualityApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.config.MqttDetectModel
import com.iot.inspection.config.WaterQualityModel
import com.iot.inspection.ext.AppMqttMessage
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.WaterQualityReportMessage
import com.iot.inspection.ext.gson
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import com.iot.inspection.ext.toJson

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign

import java.util.concurrent.TimeUnit

import timber.log.Timber

class WaterQualityMapBoxPresenter(waterQualityActivity: WaterQualityMapBoxActivity) :
    BasePresenter<WaterQualityMapBoxActivity>(waterQualityActivity) {

    fun initBus() {
        // The subscription is added to disposes, so it ends with the presenter's other
        // subscriptions.
        disposes += RxBus.bus.ofType(AppMqttMessage::class.java)
            .doOnError { it.printStackTrace() }
            .subscribe {
                Timber.d("topic-->(${it.topic}) message---->(${it.payload})")
                if (it.topic == Constants.DEVICE_TOPIC) {
                    try {
                        val data = gson.fromJson(it.payload, MqttDetectModel::class.java)
                        if (data.type == DetectCMDType.CONTENT) {
                            // The timer is cancelled before waterData is checked. A CONTENT reply
                            // without waterData therefore stops the repeats but neither updates
                            // the view nor publishes the stop command.
                            disposeStart()
                            data.message?.waterData?.run {
                                view?.initWaterData(this, data.message.quality, data.message.battery)
                                sendEnd()
                            }
                        }
                    } catch (e: Exception) {
                        // malformed payloads are ignored
                    }
                }
            }
    }

    fun waterQualityPointResource(resourceID: String) {
        disposes += WaterQualityApi.waterQualityResource(resourceID).normalError()
            .normalScheduler()
            .subscribe(Consumer {
                // Only the first entry of a non-empty list is passed on, and a failed or empty
                // result shows the server's info text instead.
                if (it.success && !it.data.isNullOrEmpty()) {
                    view?.queryPointResourceSuccess(it.data!![0])
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }

    /**
     * The handle of the repeating start-command timer, which stays null until the first connected
     * sendStart.
     */
    private var startDispose: Disposable? = null

    /**
     * Builds a command that carries only the command type and has no message body.
     */
    internal fun askCMD(cmd: String): MqttDetectModel {
        return MqttDetectModel(cmd, null)
    }

    private fun sendStart() {
        // Any earlier timer is cancelled first, so at most one repeat loop runs at a time.
        disposeStart()
        // When there is no connected client, no timer starts and nothing is published, and the
        // user gets no feedback.
        if (App.app.mqttAndroidClient != null && App.app.mqttAndroidClient!!.isConnected) {
            // repeat the start command every 40 seconds until a result arrives
            startDispose = Observable.interval(0, 40, TimeUnit.SECONDS)
                .normalScheduler()
                .subscribe(Consumer { count ->
                    Timber.d(count.toString())
                    // The interval emits 0 at once and then 1, 2 and so on every 40 seconds. Each
                    // tick subscribes to the topic again before publishing, and the view receives
                    // the tick count after the publish callback, so the third send reports 2.
                    App.app.mqttSubscribe(Constants.DEVICE_TOPIC) {
                        if (it) {
                            App.app.publishMessage(
                                Constants.DEVICE_TOPIC,
                                askCMD(DetectCMDType.START_ON).toJson(),
                                0,
                                false
                            ) {
                                view?.resendCount(count)
                            }
                        }
                    }
                })
        }
    }

    fun startInspection(data: WaterQualityTaskModel) {
        // With processTag 0 the server must accept the start before any command is sent, and any
        // other value publishes directly.
        if (data.processTag == 0) {
            disposes += WaterQualityApi.waterQualityStart(data.ticketNo).normalScheduler()
                .normalError()
                .subscribe(Consumer {
                    if (it.success) {
                        sendStart()
                    } else {
                        Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT)
                            .show()
                    }
                })
        } else {
            sendStart()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the screen cancels the timer and tells the device to stop.
        sendEnd()
    }

    private fun disposeStart() {
        if (startDispose != null && !startDispose!!.isDisposed) {
            startDispose!!.dispose()
        }
    }

    fun sendEnd() {
        disposeStart()
        // The timer is cancelled even when the client is disconnected, but the stop command is
        // published only while connected.
        if (App.app.mqttAndroidClient != null && App.app.mqttAndroidClient!!.isConnected) {
            App.app.publishMessage(
                Constants.DEVICE_TOPIC,
                askCMD(DetectCMDType.START_OFF).toJson(),
                0,
                false
            ) {
            }
        }
    }

    fun reportWaterQuality(ticketNo: String, waterData: WaterQualityModel) {
        disposes += WaterQualityApi.waterQualityReport(ticketNo, waterData).normalScheduler()
            .normalError()
            .subscribe(Consumer {
                if (it.success) {
                    // The report event is posted to the bus before the view is told, so other
                    // listeners learn of the upload as well.
                    RxBus.post(WaterQualityReportMessage)
                    view?.reportSuccess()
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            })
    }
}
