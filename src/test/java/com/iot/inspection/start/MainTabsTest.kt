/*
 * Tests MainActivity's three bottom tabs against the test backend. It checks tab switching, the
 * keep-alive notification when a task is stored, the home tab's weather, news, counts and card
 * links, and the mine tab's staff details, menu links, cache clearing and logout. setUp clears
 * stored auth and task, logs in and grants the runtime permissions the screens use, so every test
 * starts from the same signed-in state. start builds MainActivity later, so a test can store data
 * first. tab selects a bottom item and returns the shown page's root view, and opens clicks a view
 * and returns the class it launched.
 */
package com.iot.inspection.start

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fanjun.keeplive.KeepLive
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.iot.inspection.App
import com.iot.inspection.MainActivity
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.adapter.WeatherAdapterV2
import com.iot.inspection.config.AuthStore
import com.iot.inspection.config.TaskStore
import com.iot.inspection.entity.WeatherInfo
import com.iot.inspection.ext.gson
import com.iot.inspection.page.camera.CameraListActivity
import com.iot.inspection.page.common.web.NormalWebActivity
import com.iot.inspection.page.doc.DocActivity
import com.iot.inspection.page.inspection.watermark.WaterMarkPictureActivity
import com.iot.inspection.page.login.LoginActivity
import com.iot.inspection.page.map.ResourceMapBoxActivity
import com.iot.inspection.page.message.MessageActivity
import com.iot.inspection.page.news.NewsActivity
import com.iot.inspection.page.taskplan.TaskPlanActivity
import com.iot.inspection.page.usersetting.resetpwd.ResetPwdActivity
import com.iot.inspection.page.waterquality.tasklist.WaterQualityTaskListActivity
import com.iot.inspection.page.waterquality.versionupdate.WaterQualityVersionUpdateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        TestHost.start()
        TestHost.bindMqttService()
        // Clearing auth and task removes state left by earlier tests; login then stores a fresh
        // user.
        AuthStore.clearAuth()
        TaskStore.cleanTask()
        TestHost.login()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    /**
     * This is kept out of setUp so a test can store a task before MainActivity reads it, as the
     * keep-alive test does.
     */
    private fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun tab(id: Int): View {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = id
        // Idling the main looper runs the work posted by the selection, so ViewPager2 moves to the
        // chosen page.
        shadowOf(Looper.getMainLooper()).idle()
        return main.findViewById<ViewPager2>(R.id.vp).let { vp ->
            TestHost.waitFor { main.supportFragmentManager.fragments.size > vp.currentItem }
            // FragmentStateAdapter tags each page fragment "f" followed by its item id, which by
            // default is the position; for example, the mine tab at position 2 is "f2".
            main.supportFragmentManager.findFragmentByTag("f${vp.currentItem}")!!.requireView()
        }
    }

    /** Clicks [id] in [page] and returns the class name of the screen it opens. */
    private fun opens(page: View, id: Int): String? {
        page.findViewById<View>(id).performClick()
        var name: String? = null
        // The launch may happen asynchronously, so this polls; each read consumes the recorded
        // intent, so every opens call sees only the launch its own click caused.
        TestHost.waitFor { name = shadowOf(main).nextStartedActivity?.component?.className; name != null }
        return name
    }

    private fun text(page: View, id: Int) = page.findViewById<TextView>(id).text.toString()

    @Test
    fun bottomNavigationSwitchesTabsAndARunningTicketStartsKeepAlive() {
        // The task is stored before start, so MainActivity finds it when it is created and starts
        // keep-alive.
        TaskStore.storeTask("XJ202406010002")
        start()
        val vp = main.findViewById<ViewPager2>(R.id.vp)
        tab(R.id.msg)
        assertEquals(1, vp.currentItem)
        tab(R.id.mine)
        assertEquals(2, vp.currentItem)
        tab(R.id.home)
        assertEquals(0, vp.currentItem)
        val nm = App.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The test passes once KeepLive's notification id shows up in the shadowed
        // NotificationManager.
        TestHost.waitFor { shadowOf(nm).getNotification(KeepLive.NOTIFICATION_ID) != null }
    }

    @Test
    fun homeShowsWeatherNewsAndCountsAndItsCardsOpenTheirScreens() {
        start()
        val home = tab(R.id.home)
        // Weather, news and task counts load independently, so all three are awaited together
        // before any of them is read.
        TestHost.waitFor { text(home, R.id.tv_temp) == "26" && text(home, R.id.tv_news_title).isNotEmpty() && text(home, R.id.tv_inspection_task_count) != "0" }
        // The date is shown as two digits, a dash and two digits.
        assertTrue(text(home, R.id.tv_curr_date).matches(Regex("\\d\\d-\\d\\d")))
        assertTrue(text(home, R.id.tv_curr_week).isNotBlank())
        assertEquals("多云", text(home, R.id.tv_weather))
        assertNotNull(home.findViewById<ImageView>(R.id.img_weather).drawable)
        // The weather list holds four items on this home page.
        assertEquals(4, home.findViewById<RecyclerView>(R.id.rv_weather).adapter!!.itemCount)
        // A day whose date is missing or not yyyy-MM-dd shows no date
        home.findViewById<RecyclerView>(R.id.rv_weather).let { rv ->
            (rv.adapter as WeatherAdapterV2).setNewData(listOf("{}", """{"predictDate":"6月1日"}""").map { gson.fromJson(it, WeatherInfo::class.java) })
            // Measuring and laying out by hand makes the RecyclerView bind the two new items, so
            // their view holders exist for the check below.
            rv.measure(0, 0); rv.layout(0, 0, 1080, 400)
            assertEquals(listOf("", ""), (0..1).map { text(rv.findViewHolderForAdapterPosition(it)!!.itemView, R.id.tv_date) })
        }
        assertEquals("汛期排水设施巡查工作部署", text(home, R.id.tv_news_title))
        assertEquals("05-28", text(home, R.id.tv_news_date))
        assertTrue(text(home, R.id.tv_water_quality_task_count) != "0")
        // Each opens call consumes the launch it caused, so every card check below is independent
        // of the previous one.
        assertEquals(NormalWebActivity::class.java.name, opens(home, R.id.ll_news))
        assertEquals(NewsActivity::class.java.name, opens(home, R.id.img_more_news))
        assertEquals(TaskPlanActivity::class.java.name, opens(home, R.id.cv_inspection))
        assertEquals(WaterQualityTaskListActivity::class.java.name, opens(home, R.id.cv_water_quality))
        assertEquals(DocActivity::class.java.name, opens(home, R.id.cv_doc))
        assertEquals(ResourceMapBoxActivity::class.java.name, opens(home, R.id.cv_map))
        assertEquals(WaterMarkPictureActivity::class.java.name, opens(home, R.id.cv_camera))
    }

    @Test
    fun mineShowsTheStaffItsRowsOpenScreensAndLogoutSignsOut() {
        start()
        val mine = tab(R.id.mine)
        assertEquals("张三", text(mine, R.id.tv_name))
        assertEquals("zhangsan", text(mine, R.id.tv_post))
        assertNotNull(mine.findViewById<ImageView>(R.id.img_avatar).drawable)
        assertEquals(MessageActivity::class.java.name, opens(mine, R.id.item_notification))
        assertEquals(TaskPlanActivity::class.java.name, opens(mine, R.id.item_my_task))
        assertEquals(CameraListActivity::class.java.name, opens(mine, R.id.item_camera))
        assertEquals(WaterQualityTaskListActivity::class.java.name, opens(mine, R.id.item_water_quality_task))
        assertEquals(ResetPwdActivity::class.java.name, opens(mine, R.id.item_reset_pwd))
        assertEquals(WaterQualityVersionUpdateActivity::class.java.name, opens(mine, R.id.item_water_quality_version_update))
        mine.findViewById<View>(R.id.item_clean_cache).performClick()
        assertEquals(App.app.getString(R.string.clean_cache_success), ShadowToast.getTextOfLatestToast())
        // Connecting MQTT first means this logout runs with a client present, the counterpart to
        // the test below that sets the client to null.
        var connected: Boolean? = null
        App.app.mqttConnect(AuthStore.userInfo!!.staffID) { connected = it }
        // The callback's result may be either true or false; the test only waits until the
        // callback has run.
        TestHost.waitFor { connected != null }
        assertEquals(LoginActivity::class.java.name, opens(mine, R.id.item_logout))
        // Logout must open the login screen and also clear the stored login.
        assertFalse(AuthStore.isLogin)
    }

    @Test
    fun logoutSignsOutWithNoMqttClient() {
        start()
        val mine = tab(R.id.mine)
        // Even with no MQTT client, logout must still reach the login screen and clear the login.
        App.app.mqttAndroidClient = null
        assertEquals(LoginActivity::class.java.name, opens(mine, R.id.item_logout))
        assertFalse(AuthStore.isLogin)
    }
}
