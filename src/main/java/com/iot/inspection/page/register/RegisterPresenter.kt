/*
 * Sends the registration request for RegisterActivity and routes the reply back to it. The request
 * passes through normalScheduler and normalError before subscribe. A successful reply triggers
 * view.registerSuccess; otherwise the reply's info is shown as a toast.
 */
package com.iot.inspection.page.register

import android.widget.Toast
import com.iot.inspection.App
import com.iot.inspection.api.AuthApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import io.reactivex.rxkotlin.plusAssign

class RegisterPresenter(activity: RegisterActivity) : BasePresenter<RegisterActivity>(activity) {

    fun register(name: String, pwd: String) {
        // plusAssign adds this subscription to disposes from BasePresenter.
        disposes += AuthApi.register(
            name,
            pwd
        )
            .normalScheduler()
            .normalError()
            .subscribe {
                if (it.success) {
                    view.registerSuccess()
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            }
    }
}
