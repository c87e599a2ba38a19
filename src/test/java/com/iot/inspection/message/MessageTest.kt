/*
 * Checks the notice list in two places, the message tab fragment and the standalone message
 * screen, against the test backend that TestHost starts and logs into. Each test builds its host
 * and reads two rendered rows through TestViews. It then clicks a row and feeds the intent the
 * host recorded as its next started activity into a new MessageDetailActivity. That lets the
 * detail views be read and matched against the tapped notice.
 */
package com.iot.inspection.message

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.TestViews
import com.iot.inspection.page.main.message.TabMsgFragment
import com.iot.inspection.page.message.MessageActivity
import com.iot.inspection.page.message.detail.MessageDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageTest {
    @Before
    fun setUp() {
        // Every test starts TestHost and then logs in before it builds any screen, so the list
        // loads as a signed-in user.
        TestHost.start()
        TestHost.login()
    }

    @Test
    fun tabListsNoticesAndOpensTheDetail() {
        // A bare AppCompatActivity hosts the fragment; the app theme is set on it before setup, so
        // the views it inflates are styled by AppTheme.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val fragment = TabMsgFragment()
        // commitNow attaches the fragment synchronously, so requireView can be called on the next
        // line without waiting.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val rows = TestViews.rows(fragment.requireView().findViewById<RecyclerView>(R.id.rv_msg), 2)
        assertEquals("关于加强雨季巡检的通知", TestViews.text(rows[0], R.id.tv_title))
        assertEquals("2024-05-29 08:00:00", TestViews.text(rows[0], R.id.tv_time))

        // The second row is tapped, so the detail screen must show the second notice's title, time
        // and content, not those of the first.
        rows[1].performClick()
        // nextStartedActivity removes the intent the host recorded, and building the detail
        // activity from it passes on whatever extras the tapped row put there.
        val detail = Robolectric.buildActivity(MessageDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertEquals("水质检测设备校准安排", detail.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("2024-05-27 16:00:00", detail.findViewById<TextView>(R.id.tv_update_time).text.toString())
        assertEquals("6月3日对全部水质检测设备进行校准，请提前完成当日检测任务。", detail.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun messageScreenListsNoticesAndOpensTheDetail() {
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val rows = TestViews.rows(activity.findViewById(R.id.rv_msg), 2)
        assertEquals("雨季期间每日巡检溢流井与排口，发现异常及时上报。", TestViews.text(rows[0], R.id.tv_content))
        rows[0].performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val detail = Robolectric.buildActivity(MessageDetailActivity::class.java, intent).setup().get()
        assertEquals("关于加强雨季巡检的通知", detail.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
