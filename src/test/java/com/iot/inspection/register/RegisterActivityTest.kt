/*
 * Exercises the registration screen against the test backend: the captcha image, the toast for
 * each bad input, a successful sign-up, a server rejection and the agreement link. setUp starts
 * the host without logging in and builds the activity from the intent that RegisterActivity.start
 * produces, captured through TestViews.launched. fill types every field, sets the agreement box
 * and presses register. toast reads the latest toast, so each assertion sees the message from the
 * most recent submit.
 */
package com.iot.inspection.register

import android.graphics.drawable.BitmapDrawable
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.TestViews
import com.iot.inspection.api.AuthApi
import com.iot.inspection.ext.normalError
import com.iot.inspection.page.common.web.NormalWebActivity
import com.iot.inspection.page.register.RegisterActivity
import com.iot.inspection.utils.CodeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    private lateinit var activity: RegisterActivity

    @Before
    fun setUp() {
        TestHost.start()
        // The activity is built from the intent that start creates rather than an empty one, so it
        // runs with the same intent a real launch would give it.
        activity = Robolectric.buildActivity(RegisterActivity::class.java, TestViews.launched { RegisterActivity.start(it) }).setup().get()
    }

    /**
     * agreed defaults to true, so only the agreement case needs to pass it explicitly.
     */
    private fun fill(name: String, pwd: String, confirm: String, code: String, agreed: Boolean = true) {
        activity.findViewById<EditText>(R.id.et_name).setText(name)
        activity.findViewById<EditText>(R.id.et_pwd).setText(pwd)
        activity.findViewById<EditText>(R.id.et_confirm_pwd).setText(confirm)
        activity.findViewById<EditText>(R.id.et_invalidate_code).setText(code)
        activity.findViewById<CheckBox>(R.id.cb).isChecked = agreed
        activity.findViewById<Button>(R.id.btn_register).performClick()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun captchaComesFromCodeUtilsAndTapDrawsANewOne() {
        val img = activity.findViewById<ImageView>(R.id.img_invalidate)
        // The current bitmap is kept so the test can check that a tap swaps in a different bitmap
        // object.
        val before = (img.drawable as BitmapDrawable).bitmap
        // CodeUtils is used as a single shared instance whose code is the captcha text currently
        // shown; here it is four characters long.
        val code = CodeUtils.getInstance().code
        assertEquals(4, code.length)
        img.performClick()
        assertNotSame(before, (img.drawable as BitmapDrawable).bitmap)
        // The tap must also generate a new code, so a code read before the tap no longer matches.
        assertNotEquals(code, CodeUtils.getInstance().code)
    }

    @Test
    fun eachBadInputGivesItsToast() {
        val code = CodeUtils.getInstance().code
        fill("13700000001", "abc123", "abc123", code, agreed = false)
        assertEquals(App.app.getString(R.string.check_user_agreement), toast())
        fill("", "abc123", "abc123", code)
        assertEquals("请输入名称", toast())
        fill("13700000001", "", "abc123", code)
        assertEquals("请输入密码", toast())
        fill("13700000001", "abc123", "", code)
        assertEquals("请确认密码", toast())
        fill("13700000001", "abc123", "abc124", code)
        assertEquals("两次密码不一致", toast())
        fill("13700000001", "abc123", "abc123", "wrong")
        assertEquals(App.app.getString(R.string.invalidate_mismatch), toast())
        // A five-character name fails the phone format rule; the code here is passed lowercased.
        fill("12345", "abc123", "abc123", code.lowercase())
        assertEquals(App.app.getString(R.string.phone_regex_fail), toast())
    }

    @Test
    fun goodInputRegistersAndGoesBack() {
        fill("13700000001", "abc123", "abc123", CodeUtils.getInstance().code)
        // Registration finishes asynchronously, so the test polls until the activity finishes,
        // then logs in with the new account straight through AuthApi to prove the backend stored
        // it.
        TestHost.waitFor { activity.isFinishing }
        assertTrue(AuthApi.login("13700000001", "abc123").blockingFirst().success)
    }

    @Test
    fun registeredNumberShowsServerMessage() {
        // TestHost.PHONE is the account the other tests log in with, so the backend already holds
        // it and must reject the sign-up with its own message.
        fill(TestHost.PHONE, "abc123", "abc123", CodeUtils.getInstance().code)
        TestHost.waitFor { toast() == "该手机号已注册" }
        assertFalse(activity.isFinishing)
        // Logging in with the attempted password must fail, which shows the rejected sign-up did
        // not change the stored account; normalError is applied here, unlike the successful login
        // above.
        assertFalse(AuthApi.login(TestHost.PHONE, "abc123").normalError().blockingFirst().success)
    }

    @Test
    fun agreementLinkOpensTheWebPage() {
        // The agreement link must open NormalWebActivity, which then loads the agreement page in
        // its WebView.
        activity.findViewById<TextView>(R.id.tv_user_agreement).performClick()
        val web = Robolectric.buildActivity(NormalWebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("http://portal.example/agreement/zhzs_user_agreement.html",
            shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
