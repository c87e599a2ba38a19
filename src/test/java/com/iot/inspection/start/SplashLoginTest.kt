/*
 * Covers the splash and login flow: the first-run agreement popup, declining it, a stored login
 * that goes straight to MainActivity, the login form's input checks, and a successful sign-in.
 * setUp starts the host, binds the MQTT service and clears stored auth, so each test starts logged
 * out unless it calls TestHost.login itself. popupView searches every window root for a view and
 * returns the match from the last one. next waits for the next started activity's class name and
 * consumes it.
 */
package com.iot.inspection.start

import android.view.View
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import com.iot.inspection.App
import com.iot.inspection.MainActivity
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.config.AuthStore
import com.iot.inspection.ext.CrashReportingTree
import com.iot.inspection.page.common.web.NormalWebActivity
import com.iot.inspection.page.login.LoginActivity
import com.iot.inspection.page.register.RegisterActivity
import com.iot.inspection.page.splash.SplashActivity
import com.iot.inspection.utils.CodeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class SplashLoginTest {
    @Before
    fun setUp() {
        TestHost.start()
        TestHost.bindMqttService()
        AuthStore.clearAuth()
    }

    /** A view of the popup shown over the activity. */
    private fun <T : View> popupView(id: Int): T = WindowManagerGlobal.getInstance().viewRootNames
        .mapNotNull { WindowManagerGlobal.getInstance().getRootView(it).findViewById<T>(id) }.last()

    /**
     * Launches may happen asynchronously, so this polls; reading the intent consumes it, so each
     * call returns only the next launch.
     */
    private fun next(activity: android.app.Activity): String? {
        var name: String? = null
        TestHost.waitFor { name = shadowOf(activity).nextStartedActivity?.component?.className; name != null }
        return name
    }

    @Test
    fun firstRunShowsTheAgreementThenGoesToLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Opening the contract leaves the popup in place, so its positive button is tapped next on
        // the same popup.
        popupView<View>(R.id.tv_contract).performClick()
        assertEquals(NormalWebActivity::class.java.name, next(splash))
        popupView<View>(R.id.tv_positive).performClick()
        // Accepting clears the first-run flag and then leads to the login screen.
        assertFalse(AuthStore.isFirst())
        assertEquals(LoginActivity::class.java.name, next(splash))
    }

    @Test
    fun declineClosesTheAppAndKeepsTheFirstRunFlag() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        popupView<View>(R.id.tv_negative).performClick()
        // Declining finishes the splash, and the first-run flag stays set.
        assertTrue(splash.isFinishing)
        assertTrue(AuthStore.isFirst())
    }

    @Test
    fun storedLoginInitsTheSdkConnectsMqttAndOpensMain() {
        TestHost.login()
        // A stored login plus a cleared first-run flag take the splash past the agreement popup
        // and straight to MainActivity.
        AuthStore.setFirst(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, next(splash))
        assertTrue(App.app.mqttAndroidClient!!.isConnected)
        // After this start, the Timber forest must include a CrashReportingTree.
        assertTrue(Timber.forest().any { it is CrashReportingTree })
    }

    /**
     * agreed defaults to true, so only the agreement case passes it.
     */
    private fun login(activity: LoginActivity, phone: String, pwd: String, code: String, agreed: Boolean = true) {
        activity.findViewById<EditText>(R.id.et_name).setText(phone)
        activity.findViewById<EditText>(R.id.et_pwd).setText(pwd)
        activity.findViewById<EditText>(R.id.et_invalidate_code).setText(code)
        activity.findViewById<CheckBox>(R.id.cb).isChecked = agreed
        activity.findViewById<Button>(R.id.btn_login).performClick()
    }

    @Test
    fun loginChecksItsInputInOrder() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val code = CodeUtils.getInstance().code
        // Tapping the image replaces the captcha, so the old code is kept to test a stale captcha
        // further down.
        activity.findViewById<ImageView>(R.id.img_invalidate).performClick()
        assertNotEquals(code, CodeUtils.getInstance().code)
        val fresh = CodeUtils.getInstance().code
        // Each call submits the form once and returns the latest toast, so each line below tests
        // one failing rule.
        fun toast(phone: String, pwd: String, code: String, agreed: Boolean = true): String {
            login(activity, phone, pwd, code, agreed)
            return ShadowToast.getTextOfLatestToast().toString()
        }
        assertEquals(App.app.getString(R.string.check_user_agreement), toast(TestHost.PHONE, TestHost.PASSWORD, fresh, false))
        assertEquals(App.app.getString(R.string.input_login_phone), toast("", TestHost.PASSWORD, fresh))
        assertEquals(App.app.getString(R.string.input_login_pwd_hint), toast(TestHost.PHONE, "", fresh))
        assertEquals(App.app.getString(R.string.input_login_invalidate_hint), toast(TestHost.PHONE, TestHost.PASSWORD, ""))
        assertEquals(App.app.getString(R.string.input_login_phone_format_error), toast("12345", TestHost.PASSWORD, fresh))
        // The code from before the tap is stale, so a valid phone and password still fail on the
        // captcha.
        assertEquals(App.app.getString(R.string.invalidate_mismatch), toast(TestHost.PHONE, TestHost.PASSWORD, code))
        // The awaited toast here is the server's wrong-credentials message, so the test expects a
        // lowercased captcha to pass the client check and the request to reach the backend.
        login(activity, TestHost.PHONE, "wrong", fresh.lowercase())
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() == "用户名或密码错误" }
        assertFalse(AuthStore.isLogin)
    }

    @Test
    fun correctLoginStoresItConnectsAndOpensMain() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login(activity, TestHost.PHONE, TestHost.PASSWORD, CodeUtils.getInstance().code)
        // A correct login opens MainActivity and stores the user, whose real name must match the
        // backend's.
        assertEquals(MainActivity::class.java.name, next(activity))
        assertEquals("张三", AuthStore.userInfo!!.realName)
        assertTrue(App.app.mqttAndroidClient!!.isConnected)
        // The login activity is still used after that launch, so its register and agreement links
        // are checked on the same instance.
        activity.findViewById<View>(R.id.tv_register).performClick()
        assertEquals(RegisterActivity::class.java.name, next(activity))
        activity.findViewById<View>(R.id.tv_user_agreement).performClick()
        assertEquals(NormalWebActivity::class.java.name, next(activity))
    }
}
