/*
 * Registration screen that validates the form on the device and passes only the name and password
 * on to RegisterPresenter. A tap on the register button first requires the agreement checkbox,
 * then runs checkRegister, which stops at the first failing check and shows a toast for it. The
 * presenter is built lazily from this activity and calls registerSuccess back, which leaves the
 * screen. The captcha image comes from the object returned by CodeUtils.getInstance(), which
 * checkRegister also compares against.
 */
package com.iot.inspection.page.register

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.blankj.utilcode.util.RegexUtils
import com.google.android.material.textfield.TextInputEditText
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.page.common.web.NormalWebActivity
import com.iot.inspection.utils.CodeUtils
import kotlinx.android.synthetic.main.activity_register.*

/**
 * 注册
 */
class RegisterActivity : BaseMVPActivity<RegisterPresenter>() {

    // Launch helper that needs only a Context and starts the activity with no extras.
    companion object {
        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, RegisterActivity::class.java)
            context.startActivity(starter)
        }
    }

    // Created on first use, so the presenter only takes this activity once getPresenter is called.
    private val presenterLazy by lazy { RegisterPresenter(this) }

    // Returns true only when every check passes. Checks run in order: name, password, confirmation
    // present, both passwords equal, captcha, then name as a mobile number. So with an empty name
    // and an empty password, only the name toast appears.
    private fun checkRegister() =
        if (getName().isEmpty())
            // Toast.show() returns Unit, so let { false } turns each failing branch into the
            // Boolean result while still showing the message.
            Toast.makeText(App.app.applicationContext, "请输入名称", Toast.LENGTH_SHORT).show().let { false }
        else if (getPwd().isEmpty())
            Toast.makeText(App.app.applicationContext, "请输入密码", Toast.LENGTH_SHORT).show().let { false }
        else if (getConfirmPwd().isEmpty())
            Toast.makeText(App.app.applicationContext, "请确认密码", Toast.LENGTH_SHORT).show().let { false }
        else if (getConfirmPwd().isEmpty())
            Toast.makeText(App.app.applicationContext, "请确认密码", Toast.LENGTH_SHORT).show().let { false }
        else if (getPwd() != getConfirmPwd())
            Toast.makeText(App.app.applicationContext, "两次密码不一致", Toast.LENGTH_SHORT).show().let { false }
        else if (getInputInvalidateCode().uppercase() != CodeUtils.getInstance().code.uppercase())
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.invalidate_mismatch), Toast.LENGTH_SHORT).show().let { false }
        else if (!RegexUtils.isMobileSimple(getName()))
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.phone_regex_fail), Toast.LENGTH_SHORT).show().let { false }
        else true

    override fun getLayoutRes(): Int = R.layout.activity_register

    override fun initViews(savedInstanceState: Bundle?) {
        // 关闭基类的Header
        setShowBaseHeader(false)
        btn_register.setOnClickListener {
            // An unchecked agreement stops the click before any field is validated.
            if (!cb.isChecked) {
                Toast.makeText(App.app.applicationContext, App.app.getString(R.string.check_user_agreement), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // 检查注册
            if (checkRegister()) {
                // Only the name and password go to the presenter; the confirmation and captcha are
                // checked only on this screen.
                getPresenter().register(
                    getName(),
                    getPwd()
                )
            }
        }

        header.setBackClickListener {
            onBackPressed()
        }

        tv_user_agreement.setOnClickListener {
            NormalWebActivity.start(this, "http://portal.example/agreement/zhzs_user_agreement.html", "隐私政策及用户协议")
        }

        // 验证码图片，点击刷新
        img_invalidate.apply {
            // Each tap draws a new bitmap through createBitmap. The typed code is compared with
            // CodeUtils' code when the user submits, not when the image is shown.
            setImageBitmap(CodeUtils.getInstance().createBitmap())
            setOnClickListener {
                setImageBitmap(CodeUtils.getInstance().createBitmap())
            }
        }

    }

    override fun getPresenter(): RegisterPresenter = presenterLazy

    // Called by RegisterPresenter after a successful reply; it simply returns to the previous
    // screen.
    fun registerSuccess() {
        onBackPressed()
    }

    // These readers look up the view on every call, so each check sees the field's current text.
    private fun getPwd(): String {
        return findViewById<TextInputEditText>(R.id.et_pwd).text.toString()
    }

    private fun getName(): String {
        return findViewById<TextInputEditText>(R.id.et_name).text.toString()
    }

    private fun getConfirmPwd(): String {
        return findViewById<TextInputEditText>(R.id.et_confirm_pwd).text.toString()
    }

    private fun getInputInvalidateCode(): String {
        return findViewById<TextInputEditText>(R.id.et_invalidate_code).text.toString()
    }

}
