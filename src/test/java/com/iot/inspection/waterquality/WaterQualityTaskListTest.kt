/*
 * Exercises the water-quality ticket list under Robolectric: tabs filtered by process tag,
 * pull-to-refresh and load-more, reload on a report message, a success reply without a list, and
 * opening a ticket. @Before starts the test host, logs in and waits for the first tab to load, so
 * every test begins with rows. Refresh and load-more are fired by calling SmartRefreshLayout's
 * private listeners through reflection, and row views come from laying the RecyclerView out by
 * hand. Some tests move tickets between tags through WaterQualityApi first, and the expected row
 * counts follow from those calls.
 */
package com.iot.inspection.waterquality

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fanjun.keeplive.KeepLive
import com.google.android.material.tabs.TabLayout
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.api.WaterQualityApi
import com.iot.inspection.config.WaterQualityModel
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.WaterQualityReportMessage
import com.iot.inspection.page.waterquality.WaterQualityMapBoxActivity
import com.iot.inspection.page.waterquality.WaterQualityTaskModel
import com.iot.inspection.page.waterquality.tasklist.WaterQualityTaskListActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class WaterQualityTaskListTest {

    private lateinit var activity: WaterQualityTaskListActivity
    private val rv get() = activity.findViewById<RecyclerView>(R.id.rv_task)
    /**
     * The adapter's own list object rather than a copy, so a reference comparison shows whether a
     * load replaced the list.
     */
    private val rows: List<WaterQualityTaskModel> get() = (rv.adapter as WaterQualityTaskListActivity.WaterQualityTaskAdapter).data

    @Before
    fun open() {
        TestHost.start()
        TestHost.login()
        activity = Robolectric.buildActivity(WaterQualityTaskListActivity::class.java).setup().get()
        // Rows load asynchronously after setup.
        TestHost.waitFor { rows.isNotEmpty() }
    }

    private fun firstRow(): View {
        // Measures and lays out the list at a fixed 1080 by 1920 so row views exist before
        // getChildAt; child 0 is position 0 because nothing has scrolled.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.getChildAt(0)
    }

    /**
     * Reads a private SmartRefreshLayout field by name; if the library renames it,
     * getDeclaredField throws NoSuchFieldException.
     */
    private fun listener(sw: SmartRefreshLayout, name: String) = SmartRefreshLayout::class.java.getDeclaredField(name).apply { isAccessible = true }.get(sw)

    private fun secondText(row: View, id: Int) = row.findViewById<View>(id).findViewById<TextView>(R.id.tv_right).text.toString()

    @Test
    fun tabsListTicketsByProcessTag() {
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        val seen = (0..2).map { tab ->
            tabs.getTabAt(tab)!!.select()
            // Tab index equals processTag, and each tag is expected to hold exactly one ticket at
            // the start.
            TestHost.waitFor { rows.singleOrNull()?.processTag == tab }
            rows[0].ticketNo
        }
        assertEquals(listOf("SZ202406010001", "SZ202406010002", "SZ202405300001"), seen)
        // The loop leaves tab 2 selected, so the first row is SZ202405300001.
        val row = firstRow()
        assertEquals("2024-05-30 09:00:00 至 2024-05-30 11:00:00", row.findViewById<TextView>(R.id.tv_time).text.toString())
        assertEquals("湘江一号点水质检测", secondText(row, R.id.iv_task_name))
        assertEquals("常规检测", secondText(row, R.id.iv_task_content))
    }

    @Test
    fun refreshReloadsLoadMoreAddsNoDuplicatesAndReportReloads() {
        val sw = activity.findViewById<SmartRefreshLayout>(R.id.sw)
        // Starting SZ202406010001 moves it from tag 0 to tag 1, so refreshing tab 0 comes back
        // empty and tab 1 then holds two tickets.
        WaterQualityApi.waterQualityStart("SZ202406010001").blockingFirst()
        (listener(sw, "mRefreshListener") as OnRefreshListener).onRefresh(sw)
        TestHost.waitFor { rows.isEmpty() }

        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        TestHost.waitFor { rows.size == 2 }
        val loaded = rows
        (listener(sw, "mLoadMoreListener") as OnLoadMoreListener).onLoadMore(sw)
        // Load-more must yield a new list object, and the sorted ticket numbers check that still
        // only these two are present, with no duplicate from the extra page.
        TestHost.waitFor { rows !== loaded }
        assertEquals(listOf("SZ202406010001", "SZ202406010002"), rows.map { it.ticketNo }.sorted())

        // Reporting SZ202406010002 takes it out of tag 1, and posting WaterQualityReportMessage
        // makes the screen reload down to one row.
        WaterQualityApi.waterQualityReport("SZ202406010002", WaterQualityModel(7.0, 10.0, 15.0, 0.5, 200.0, 300.0, 20.0, 6.0)).blockingFirst()
        RxBus.post(WaterQualityReportMessage)
        TestHost.waitFor { rows.size == 1 }
    }

    @Test
    fun successWithNoListKeepsTheRowsWithoutAnError() {
        val sw = activity.findViewById<SmartRefreshLayout>(R.id.sw)
        val loaded = rows
        val errors = CopyOnWriteArrayList<Throwable>()
        // Saves the app's RxJava error handler and restores it in finally, so errors raised during
        // the refresh are collected without affecting other tests.
        val appHandler = RxJavaPlugins.getErrorHandler()
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            TestHost.serverDown("""{"resultCode":0,"resultInfo":"success","data":null}""") {
                (listener(sw, "mRefreshListener") as OnRefreshListener).onRefresh(sw)
                // Gives the background reply about two seconds of real time to arrive, idling the
                // main looper every 20 ms.
                repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            }
        } finally {
            RxJavaPlugins.setErrorHandler(appHandler)
        }
        // A success whose data is null must raise no RxJava error and leave the existing list
        // object in place.
        assertEquals(listOf<Throwable>(), errors)
        assertSame(loaded, rows)
    }

    @Test
    fun tapChecksPermissionsStartsKeepAliveAndOpensTheTest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        firstRow().performClick()
        var started: android.content.Intent? = null
        // Polls because nextStartedActivity gives null until the start happens and removes the
        // intent once returned, so the intent is kept in started.
        TestHost.waitFor { started = shadowOf(activity).nextStartedActivity; started != null }
        assertEquals(WaterQualityMapBoxActivity::class.java.name, started!!.component!!.className)
        assertEquals("SZ202406010001", started!!.getParcelableExtra<WaterQualityTaskModel>("key_data")!!.ticketNo)
        val nm = App.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The tap must also have posted the keep-alive notification with KeepLive.NOTIFICATION_ID.
        assertNotNull(shadowOf(nm).getNotification(KeepLive.NOTIFICATION_ID))
    }
}
