/*
 * Wraps runtime permission requests from the AndPermission and PermissionUtils libraries and
 * passes the outcome back through callbacks. Most paths end the same way: on Android Q and above
 * the location group is checked again with PermissionUtils, and if it is not granted the
 * background-location dialog is shown and the callback is skipped. The methods differ in which
 * permissions they request, in whether a denial still reaches the callback, and in whether
 * LocationSuccessMessage is posted on RxBus.
 */
package com.iot.inspection.ext

import android.content.Context
import android.os.Build
import android.widget.Toast
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.config.MyKeepLiveService
import com.iot.inspection.widget.PermissionDialog
import com.yanzhenjie.permission.AndPermission

object Permission {

    /**
     * Requests the storage and location groups; call runs once the location check passes, whether
     * the request was granted or denied.
     */
    fun checkAppPermission(context: Context, call: () -> Unit) {
        AndPermission.with(context).runtime().permission(
            com.yanzhenjie.permission.runtime.Permission.Group.STORAGE,
            com.yanzhenjie.permission.runtime.Permission.Group.LOCATION
        ).onGranted {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!PermissionUtils.isGranted(PermissionConstants.LOCATION)) {
                    PermissionDialog.showBackgroundLocationDialog(context)
                } else {
                    call()
                }
            } else {
                call()
            }
        }.onDenied {
            // A denial of the request as a whole can still reach call, for example when location
            // is held but storage is not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!PermissionUtils.isGranted(PermissionConstants.LOCATION)) {
                    PermissionDialog.showBackgroundLocationDialog(context)
                } else {
                    // LocationSuccessMessage is posted only on this denied path and its pre-Q
                    // twin, never after onGranted.
                    RxBus.post(MyKeepLiveService.LocationSuccessMessage)
                    call()
                }
            } else {
                RxBus.post(MyKeepLiveService.LocationSuccessMessage)
                call()
            }
        }.start()
    }

    /**
     * Requests three single permissions; call runs only from the granted callback, and a denial
     * does nothing.
     */
    fun checkAppSimpleLocationPermission(context: Context, call: () -> Unit) {
        AndPermission.with(context).runtime().permission(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        ).onGranted {
            call()
        }.onDenied {

        }.start()
    }

    /**
     * Makes no request; it only checks what is already granted, so below Q call always runs.
     */
    fun checkBackgroundLocation(context: Context, call: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!PermissionUtils.isGranted(PermissionConstants.LOCATION)) {
                PermissionDialog.showBackgroundLocationDialog(context)
            } else {
                call()
            }
        } else {
            call()
        }

    }

    /**
     * Reports a Boolean instead of showing a dialog; below Q the answer is true whether the
     * request was granted or denied.
     */
    fun hasAppPermission(context: Context, call: (has: Boolean) -> Unit) {
        AndPermission.with(context).runtime().permission(
            com.yanzhenjie.permission.runtime.Permission.Group.STORAGE,
            com.yanzhenjie.permission.runtime.Permission.Group.LOCATION
        ).onGranted {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!PermissionUtils.isGranted(PermissionConstants.LOCATION)) {
                    call(false)
                } else {
                    call(true)
                }
            } else {
                call(true)
            }
        }.onDenied {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!PermissionUtils.isGranted(PermissionConstants.LOCATION)) {
                    call(false)
                } else {
                    call(true)
                }
            } else {
                call(true)
            }
        }.start()
    }

    /**
     * Requests storage, microphone and phone first; only if all are granted is location requested
     * in a second, nested request.
     */
    fun checkAppCameraPermission(context: Context, call: () -> Unit) {
        PermissionUtils.permissionGroup(
            PermissionConstants.STORAGE, PermissionConstants.MICROPHONE, PermissionConstants.PHONE
        ).callback { isAllGranted, granted, deniedForever, denied ->
            if (isAllGranted) {
                PermissionUtils.permissionGroup(
                    PermissionConstants.LOCATION
                ).callback { isAllGranted2, granted2, deniedForever2, denied2 ->
                    if (isAllGranted2) {
                        call()
                    } else {
                        // A partial location grant still reaches call when the later
                        // PermissionUtils check of the location group passes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (!PermissionUtils.isGranted(PermissionConstants.LOCATION)) {
                                PermissionDialog.showBackgroundLocationDialog(context)
                            } else {
                                call()
                            }
                        } else {
                            call()
                        }
                    }
                }.request()
            } else {
                // If the first group is not fully granted, only a short toast is shown; location
                // is never requested and call never runs.
                Toast.makeText(
                    App.app.applicationContext,
                    App.app.getString(R.string.permission_denied_toast),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }.request()
    }
}
