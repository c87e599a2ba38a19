/*
 * Launch screen that decides where the app goes first. On first launch it shows SplashPop for
 * agreement consent: accepting runs goto, and declining finishes the activity. goto clears the
 * first-launch flag. It then sends a logged-in user to MainActivity after SDK init and an MQTT
 * connect attempt, and anyone else to LoginActivity. Every path that leaves the splash also
 * finishes it.
 */
package com.iot.inspection.page.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.iot.inspection.App
import com.iot.inspection.MainActivity
import com.iot.inspection.R
import com.iot.inspection.base.BaseActivity
import com.iot.inspection.config.AuthStore
import com.iot.inspection.page.common.web.NormalWebActivity
import com.iot.inspection.page.login.LoginActivity
import razerdp.basepopup.BasePopupWindow

/**
 * 启动页
 */
class SplashActivity : BaseActivity() {
    private val splashPop by lazy { SplashPop(this) }

    override fun initView(savedInstanceState: Bundle?) {
        // 关闭Header
        setShowBaseHeader(false)
        // goto runs at once unless this is the first launch, so the popup only appears while
        // isFirst is true.
        if (AuthStore.isFirst()) {
            splashPop.showPop()
        } else {
            goto()
        }
    }

    fun goto() {
        // Cleared before navigating, so later launches skip the popup even when the user is not
        // logged in.
        AuthStore.setFirst(false)
        if (AuthStore.isLogin) {
            App.app.initSdk()
            // Connects with the stored user's staffID. MainActivity opens once the callback fires,
            // whatever the connection result.
            App.app.mqttConnect(AuthStore.userInfo!!.staffID) {
                if (it) {
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                } else {
                    // 单纯的MQTT连接失败，不影响使用APP
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                }
            }
        } else {
            startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
            finish()
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_splash

    inner class SplashPop(context: Context) : BasePopupWindow(context) {
        override fun onCreateContentView(): View {
            return createPopupById(R.layout.pop_splash)
        }

        fun showPop() {
            contentView.findViewById<TextView>(R.id.tv_contract).setOnClickListener {
                NormalWebActivity.start(
                    context,
                    "http://portal.example/agreement/zhzs_user_agreement.html",
                    "隐私政策及用户协议"
                )
            }
            // Declining closes the splash without clearing the first-launch flag, so the popup
            // shows again on the next launch.
            contentView.findViewById<TextView>(R.id.tv_negative).setOnClickListener { finish() }
            contentView.findViewById<TextView>(R.id.tv_positive).setOnClickListener { goto() }
            showPopupWindow()
        }
    }
}
