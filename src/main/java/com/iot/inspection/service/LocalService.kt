/*
 * Foreground service that keeps a location client running and logs each fix. onCreate posts an
 * ongoing notification and then starts locating through getPosition. Below API 26 it also starts
 * InnerService, which calls startForeground with the same SERVICE_ID and an empty Notification and
 * then stops itself. On API 26 and later it first registers the "channel" notification channel
 * that the builder names. onDestroy stops the client kept in locationClient.
 */
package com.iot.inspection.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.iot.inspection.R
import timber.log.Timber

class LocalService : Service() {
    companion object{
        /**
         * Shared by the outer service and InnerService, so both foreground calls use one
         * notification id.
         */
        private const val SERVICE_ID = 1
    }
    private val locationOption by lazy {
        AMapLocationClientOption().apply {
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//定位模式
            // Milliseconds between fixes, so one fix per minute.
            interval = 60000
            // No reverse-geocoded address is requested with each fix.
            isNeedAddress = false
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        TODO("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()
        val notification = NotificationCompat.Builder(this, "channel")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("持续定位中")
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT < 26){
            startForeground(SERVICE_ID, notification)
            startService(Intent(this, InnerService::class.java))
        }else{
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel =
                NotificationChannel("channel", "local", NotificationManager.IMPORTANCE_HIGH)
            // The channel must exist before startForeground on API 26 and later, and its id must
            // match the "channel" id given to the builder.
            notificationManager.createNotificationChannel(notificationChannel)
            startForeground(SERVICE_ID, notification)
        }
        getPosition()
    }

    /**
     * Null until onCreate has run getPosition, so the stop in onDestroy is skipped then.
     */
    private var locationClient: AMapLocationClient? = null

    /**
     * Each call builds a new client, stopped when the service is destroyed; fixes are only logged,
     * and the latitude may be null.
     */
    private fun getPosition() {
        val client = AMapLocationClient(applicationContext)
        locationClient = client
        client.setLocationListener { location -> Timber.d("LocalService--> ${location?.latitude}");}
        client.setLocationOption(locationOption);
        client.startLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        locationClient?.stopLocation()
    }



    class InnerService : Service(){
        override fun onCreate() {
            super.onCreate()
            // Reuses SERVICE_ID, so this call targets the same foreground notification id as the
            // outer service.
            startForeground(SERVICE_ID, Notification())
            stopSelf()
        }

        override fun onBind(intent: Intent?): IBinder? {
            TODO("Not yet implemented")
        }

    }
}
