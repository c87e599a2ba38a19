/*
 * Tests the change-password screen for a logged-in user. It covers the toast for each empty or
 * mismatched field, a successful change that closes the screen, and a wrong old password that the
 * server rejects. submit fills the old, new and confirm fields and taps confirm, and every
 * assertion reads the latest toast.
 */
package com.iot.inspection.resetpwd

import android.widget.EditText
import android.widget.TextView
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.api.AuthApi
import com.iot.inspection.page.usersetting.resetpwd.ResetPwdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResetPwdActivityTest {
    private lateinit var activity: ResetPwdActivity

    @Before
    fun setUp() {
        TestHost.start()
        TestHost.login()
        // The activity is built only after login, so the old password it checks is
        // TestHost.PASSWORD.
        activity = Robolectric.buildActivity(ResetPwdActivity::class.java).setup().get()
    }

    private fun submit(old: String, new: String, confirm: String) {
        activity.findViewById<EditText>(R.id.et_pwd).setText(old)
        activity.findViewById<EditText>(R.id.et_new_pwd).setText(new)
        activity.findViewById<EditText>(R.id.et_confirm_pwd).setText(confirm)
        activity.findViewById<TextView>(R.id.tv_confirm).performClick()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun badInputGivesItsToast() {
        // The checks run in order: old password empty, new empty, confirm empty, then new and
        // confirm differing; each call leaves only the next rule failing.
        submit("", "n1", "n1")
        assertEquals(App.app.getString(R.string.input_old_pwd_hint), toast())
        submit(TestHost.PASSWORD, "", "n1")
        assertEquals(App.app.getString(R.string.input_new_pwd_hint), toast())
        submit(TestHost.PASSWORD, "n1", "")
        assertEquals(App.app.getString(R.string.input_confirm_pwd_empty), toast())
        submit(TestHost.PASSWORD, "n1", "n2")
        assertEquals(App.app.getString(R.string.input_two_input_inconsistent), toast())
    }

    @Test
    fun rightOldPasswordChangesItAndCloses() {
        // The old password is the one login used, so only the backend decides whether the change
        // succeeds.
        submit(TestHost.PASSWORD, "654abc", "654abc")
        TestHost.waitFor { activity.isFinishing }
        assertEquals(App.app.getString(R.string.reset_pwd_success), toast())
        // A fresh login with the new password must succeed, which shows the change reached the
        // backend.
        assertTrue(AuthApi.login(TestHost.PHONE, "654abc").blockingFirst().success)
    }

    @Test
    fun wrongOldPasswordShowsServerMessage() {
        submit("wrong1", "654abc", "654abc")
        // The server's reply arrives asynchronously, so its message is polled for; on this failure
        // the screen stays open.
        TestHost.waitFor { toast() == "原密码错误" }
        assertFalse(activity.isFinishing)
    }
}
