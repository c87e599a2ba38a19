/*
 * Sends the old and new password through AuthApi and routes the reply back to ResetPwdActivity. On
 * success it calls resetSuccess. Otherwise it toasts the server's info message and leaves the
 * screen open for another try. The subscription is added to disposes.
 */
package com.iot.inspection.page.usersetting.resetpwd

import android.widget.Toast
import com.iot.inspection.App
import com.iot.inspection.api.AuthApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import io.reactivex.rxkotlin.plusAssign

class ResetPwdPresenter(resetPwdActivity: ResetPwdActivity): BasePresenter<ResetPwdActivity>(resetPwdActivity) {

    fun resetPwd(oldPwd: String, newPwd: String) {
        disposes += AuthApi
            .resetPwd(oldPwd, newPwd)
            .normalError()
            .normalScheduler()
            .subscribe {
                if (it.success) {
                    view.resetSuccess()
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            }
    }

}
