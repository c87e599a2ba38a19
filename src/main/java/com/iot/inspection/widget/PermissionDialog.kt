/*
 * Shows a one-button alert asking the user to set location permission to always allow, and
 * confirming opens this app's details screen in system settings through AppUtils.
 */
package com.iot.inspection.widget

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.AppUtils
import com.iot.inspection.R

object PermissionDialog {

    fun showBackgroundLocationDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage("请将定位权限设置为始终允许,否则会影响部分功能的使用.")
            .setPositiveButton(R.string.nor_confirm) { dialog, which ->
                AppUtils.launchAppDetailsSettings()
            }
            .create()
            .show()
    }

}
