/*
 * Device-admin receiver that shows a short toast through the App's application context when device
 * administrator rights are granted, and another when they are revoked; each callback first calls
 * the base implementation.
 */
package com.iot.inspection.receiver

import android.app.admin.DeviceAdminReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.iot.inspection.App

class DeviceMangerBc: DeviceAdminReceiver() {
    override fun onEnabled(context: Context, intent: Intent) {
        super.onEnabled(context, intent)
        Toast.makeText(App.app.applicationContext,"已获取设备管理者权限", Toast.LENGTH_SHORT).show()
    }

    override fun onDisabled(context: Context, intent: Intent) {
        super.onDisabled(context, intent)
        Toast.makeText(App.app.applicationContext,"已取消设备管理者权限", Toast.LENGTH_SHORT).show()
    }
}
