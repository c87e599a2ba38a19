/*
 * Runs the login screen. It draws a captcha image, then checks the agreement checkbox and the
 * input fields before passing the phone and password to LoginPresenter. The captcha image and
 * checkInput both use the CodeUtils singleton, so redrawing the image and checking the typed code
 * share that object. loginSuccess initializes the SDK, opens MainActivity and closes this screen.
 */
package com.iot.inspection.page.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.RegexUtils
import com.google.android.material.textfield.TextInputEditText
import com.iot.inspection.App
import com.iot.inspection.MainActivity
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.config.MyKeepLiveService
import com.iot.inspection.ext.RxBus
import com.iot.inspection.page.common.web.NormalWebActivity
import com.iot.inspection.page.register.RegisterActivity
import com.iot.inspection.utils.CodeUtils
import java.util.Locale
import kotlin.jvm.JvmStatic

class LoginActivity : BaseMVPActivity<LoginPresenter>() {

    companion object {
        /**
         * JvmStatic exposes start as a static method, so Java code can call
         * LoginActivity.start(context).
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_login
    }

    private val presenter = LoginPresenter(this)

    override fun getPresenter(): LoginPresenter {
        return presenter
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setShowBaseHeader(false)
        //  初始化验证码图片
        val imgInvalidate = findViewById<ImageView>(R.id.img_invalidate)
        // checkInput compares the typed code with CodeUtils.getInstance().code, the same singleton
        // that draws this bitmap, and tapping the image draws a new one.
        imgInvalidate.setImageBitmap(CodeUtils.getInstance().createBitmap())
        imgInvalidate.setOnClickListener {
            imgInvalidate.setImageBitmap(CodeUtils.getInstance().createBitmap())
        }
        //  登录
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            // The agreement box is checked before any field validation. If it is unticked, a toast
            // shows and only this click lambda returns.
            if (!(findViewById<CheckBox>(R.id.cb)).isChecked) {
                Toast.makeText(App.app.applicationContext, App.app.getString(R.string.check_user_agreement), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (checkInput()) {
                // Posted only after every input check passes and before the login request starts.
                RxBus.post(MyKeepLiveService.LocationSuccessMessage)
                presenter.login(getInputPhone(), getInputPwd())
            }
        }
        //  隐私政策及用户协议
        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            NormalWebActivity.start(this, "http://agreement.example/agreement/user_agreement.html", "隐私政策及用户协议")
        }

        //  注册
        findViewById<TextView>(R.id.tv_register).setOnClickListener {
            RegisterActivity.start(this)
        }
        // Finishes all open activities except the newest one.
        ActivityUtils.finishAllActivitiesExceptNewest()
    }

    /**
     * Checks run in this order: empty phone, empty password, empty code, phone format, code match.
     * The first failure shows its toast and returns false, so an empty password together with a
     * wrong code reports only the password.
     */
    private fun checkInput(): Boolean {
        if (getInputPhone().isEmpty()) {
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.input_login_phone), Toast.LENGTH_SHORT).show()
            return false
        }
        if (getInputPwd().isEmpty()) {
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.input_login_pwd_hint), Toast.LENGTH_SHORT).show()
            return false
        }

        if (getInputInvalidateCode().isEmpty()) {
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.input_login_invalidate_hint), Toast.LENGTH_SHORT).show()
            return false
        }

        if (!RegexUtils.isMobileSimple(getInputPhone())) {
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.input_login_phone_format_error), Toast.LENGTH_SHORT).show()
            return false
        }

        // Both sides are upper-cased with Locale.ROOT, so "ab3x" matches "AB3X" whatever the
        // device locale is.
        if (getInputInvalidateCode().toUpperCase(Locale.ROOT) != CodeUtils.getInstance().code.toUpperCase(Locale.ROOT)) {
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.invalidate_mismatch), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * initSdk runs before MainActivity starts, and finish removes the login screen so Back does
     * not return to it.
     */
    fun loginSuccess() {
        App.app.initSdk()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * Each getter reads the field's text again through findViewById. Values are not trimmed, so a
     * single space counts as non-empty input.
     */
    private fun getInputPhone(): String {
        return findViewById<TextInputEditText>(R.id.et_name).text.toString()
    }

    private fun getInputPwd(): String {
        return findViewById<TextInputEditText>(R.id.et_pwd).text.toString()
    }

    private fun getInputInvalidateCode(): String {
        return findViewById<TextInputEditText>(R.id.et_invalidate_code).text.toString()
    }
}
