/*
 * Screen for changing the password. Tapping confirm runs checkInput, and only if it passes does it
 * send the old password and the confirmed new password to ResetPwdPresenter. The presenter calls
 * resetSuccess when the server accepts the change, which shows a toast and closes the screen.
 */
package com.iot.inspection.page.usersetting.resetpwd

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity

class ResetPwdActivity: BaseMVPActivity<ResetPwdPresenter>() {

    /**
     * Created with this activity as its view and returned from getPresenter, so the base class and
     * the click handler use the same instance.
     */
    private val presenter = ResetPwdPresenter(this)

    override fun getPresenter(): ResetPwdPresenter = presenter

    override fun getLayoutRes(): Int = R.layout.activity_reset_pwd


    override fun initViews(savedInstanceState: Bundle?) {

        setShowBaseHeader(true)

        setHeadTitle(App.app.getString(R.string.reset_pwd))

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (checkInput()) {
                presenter.resetPwd(getInputOldPwd(), getInputConfirmNewPwd())
            }
        }

    }

    /**
     * Checks run in order and stop at the first failure, showing a single toast. For example, with
     * every field empty only the old-password hint appears. Returns true only when all three
     * fields are non-empty and the confirmation equals the new password.
     */
    fun checkInput(): Boolean {
        if (getInputOldPwd().isEmpty()) {
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.input_old_pwd_hint), Toast.LENGTH_SHORT).show()
            return false
        }

        if (getInputNewPwd().isEmpty()) {
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.input_new_pwd_hint), Toast.LENGTH_SHORT).show()
            return false
        }

        if (getInputConfirmNewPwd().isEmpty()) {
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.input_confirm_pwd_empty), Toast.LENGTH_SHORT).show()
            return false
        }

        // Plain string equality, so a difference in letter case or in spaces counts as a mismatch.
        if (getInputConfirmNewPwd() != getInputNewPwd()) {
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.input_two_input_inconsistent), Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    fun resetSuccess() {
        Toast.makeText(App.app.applicationContext, App.app.getString(R.string.reset_pwd_success), Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * Each getter reads the view's current text on every call, so a value is never stale between
     * validation and sending.
     */
    private fun getInputOldPwd(): String {
        return findViewById<TextInputEditText>(R.id.et_pwd).text.toString()
    }

    private fun getInputNewPwd(): String {
        return findViewById<TextInputEditText>(R.id.et_new_pwd).text.toString()
    }

    private fun getInputConfirmNewPwd(): String {
        return findViewById<TextInputEditText>(R.id.et_confirm_pwd).text.toString()
    }
}
