/*
 * Runs one water quality inspection: it loads a point's resource record and reports results over
 * HTTP, and exchanges commands with the device on one MQTT topic. startInspection may register the
 * ticket with the server first, then sendStart keeps publishing a start command. initBus listens
 * for replies, and a content reply stops the repeats, passes the readings to the view and sends
 * the stop command. startDispose is the shared handle for the repeat loop.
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
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber
import java.util.concurrent.TimeUnit

class WaterQualityPresenter(waterQualityActivity: WaterQualityActivity) : BasePresenter<WaterQualityActivity>(waterQualityActivity) {

    /**
     * Kept apart from disposes so the resend loop can be cancelled alone when a reply arrives or
     * the run ends.
     */
    private var startDispose: Disposable? = null

    private val waterTopic = Constants.DEVICE_TOPIC

    fun initBus() {
        disposes += RxBus.bus.ofType(AppMqttMessage::class.java)
                .doOnError { it.printStackTrace() }
                .subscribe {
                    Timber.d("topic-->(${it.topic}) message---->(${it.payload})")
                    if (it.topic == waterTopic) {
                        // Any exception from parsing or handling is swallowed, so one bad payload
                        // does not end the bus subscription.
                        try {
                            val model = gson.fromJson(it.payload, MqttDetectModel::class.java)
                            if (model.type == DetectCMDType.CONTENT) {
                                // The loop is cancelled on any content reply, but the stop command
                                // follows only when waterData is present.
                                disposeStart()
                                model.message?.let { inInfo ->
                                    inInfo.waterData?.let { data ->
                                        view?.initWaterData(data, inInfo.quality)
                                        sendEnd()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
    }

    fun waterQualityPointResource(resourceID: String) {
        disposes += WaterQualityApi.waterQualityResource(resourceID)
                .normalError()
                .normalScheduler()
                .subscribe {
                    // Only the first element is passed on; an empty or null list is treated like a
                    // failed call.
                    if (it.success && it.data?.isNotEmpty() == true) {
                        view?.queryPointResourceSuccess(it.data!![0])
                    } else {
                        Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                    }
                }
    }

    private fun askCMD(cmd: String): MqttDetectModel {
        return MqttDetectModel(cmd, null)
    }

    private fun sendStart(){
        // Cancels a previous loop first so two loops never publish together; with no connected
        // client nothing starts and the view is not told.
        disposeStart()
        if (App.app.mqttAndroidClient != null && App.app.mqttAndroidClient!!.isConnected) {
            // Re-send the start command every 20 seconds until a result arrives
            startDispose = Observable.interval(0, 20, TimeUnit.SECONDS).normalScheduler().subscribe { count ->
                Timber.d(count.toString())
                // Each tick subscribes again and publishes only if that succeeds; count is 0 for
                // the immediate send and 1 for the one 20 seconds later, and reaches the view
                // after each publish.
                App.app.mqttSubscribe(waterTopic){isSuccess ->
                    if(isSuccess){
                        App.app.publishMessage(waterTopic, askCMD(DetectCMDType.START_ON).toJson(), 0,false){
                            view?.resendCount(count)
                        }
                    }
                }
            }
        }
    }

    fun startInspection(data: WaterQualityTaskModel) {
        // With processTag 0 the server start call must succeed before any command is sent; other
        // values go straight to sendStart.
        if(data.processTag == 0){
            disposes += WaterQualityApi.waterQualityStart(data.ticketNo).normalScheduler().normalError().subscribe{
                if(it.success){
                    sendStart()
                }else{
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            }
        }else{
            sendStart()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the resend loop and asks the device to stop, even if no result ever arrived.
        sendEnd()
    }

    private fun disposeStart() {
        if (startDispose != null && !startDispose!!.isDisposed) {
            startDispose!!.dispose()
        }
    }

    fun sendEnd() {
        disposeStart()
        // The loop is cancelled even when offline; the stop command is published with QoS 0, not
        // retained, and an empty callback.
        if (App.app.mqttAndroidClient != null && App.app.mqttAndroidClient!!.isConnected) {
            App.app.publishMessage(
                    waterTopic,
                    askCMD(DetectCMDType.START_OFF).toJson(),
                    0,
                    false) {}
        }
    }

    fun reportWaterQuality(ticketNo: String, waterData: WaterQualityModel) {
        disposes += WaterQualityApi.waterQualityReport(ticketNo, waterData)
                .normalScheduler()
                .normalError()
                .subscribe {
                    if (it.success) {
                        // Broadcasts the report on the RxBus before notifying the view.
                        RxBus.post(WaterQualityReportMessage)
                        view?.reportSuccess()
                    } else {
                        Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                    }
                }
    }
}
