/*
 * Sends the phone and password to the auth API and, on success, stores the returned auth data
 * before the view hears anything. Server-reported failures show the response's info text as a
 * toast, and the subscription joins the presenter's disposes.
 */
package com.iot.inspection.page.login

import android.widget.Toast
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.api.AuthApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.config.AuthStore
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import io.reactivex.rxkotlin.plusAssign

class LoginPresenter(loginActivity: LoginActivity) : BasePresenter<LoginActivity>(loginActivity) {
    fun login(inputPhone: String, inputPwd: String) {
        disposes += AuthApi.login(inputPhone, inputPwd).normalScheduler().normalError().subscribe {
            if (it.success) {
                // This must run before the MQTT step, which reads the staff ID back from
                // AuthStore.userInfo rather than from the response.
                AuthStore.storeAuth(it.data!!)
                // Login only completes once the MQTT connection for this staff member succeeds
                App.app.mqttConnect(AuthStore.userInfo!!.staffID) {
                    if (it) {
                        view!!.loginSuccess()
                    } else {
                        Toast.makeText(App.app.applicationContext, App.app.getString(R.string.login_fail), Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
            }
        }
    }

}
