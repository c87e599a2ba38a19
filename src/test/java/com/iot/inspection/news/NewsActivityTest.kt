/*
 * Checks the news screen against the test backend. Its list shows news items, and a pull on the
 * SwipeRefreshLayout reloads the list after the test has emptied it. A tapped row opens the web
 * screen with that item's page and title. For the web step, NormalWebActivity is rebuilt from the
 * intent the news screen recorded, and the URL the shadowed WebView last loaded is read from it.
 */
package com.iot.inspection.news

import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.TestViews
import com.iot.inspection.page.common.web.NormalWebActivity
import com.iot.inspection.page.news.NewsActivity
import com.iot.inspection.widget.HeaderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsActivityTest {
    @Before
    fun setUp() {
        TestHost.start()
        TestHost.login()
    }

    @Test
    fun listsNewsRefreshesAndOpensTheNewsPage() {
        val activity = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_news)
        val first = TestViews.rows(rv, 2)[0]
        assertEquals("汛期排水设施巡查工作部署", TestViews.text(first, R.id.tv_title))
        assertEquals("2024-05-28 10:00:00", TestViews.text(first, R.id.tv_update_time))

        // pull to refresh loads the list again
        (rv.adapter as BaseQuickAdapter<*, *>).setNewData(null)
        // setNewData(null) has just emptied the adapter, so any rows found after the pull can only
        // come from the reload it triggers.
        val sw = activity.findViewById<SwipeRefreshLayout>(R.id.sw)
        TestViews.pull(sw)
        val row = TestViews.rows(rv, 2)[0]
        // Once the reload has delivered rows, the refresh indicator must be turned off again.
        assertFalse(sw.isRefreshing)

        row.performClick()
        // This removes the intent started by the row click so it can be replayed into
        // NormalWebActivity.
        val intent = shadowOf(activity).nextStartedActivity
        val web = Robolectric.buildActivity(NormalWebActivity::class.java, intent).setup().get()
        assertEquals("http://inspection-server.example:3020/files/news-1.html",
            shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals("汛期排水设施巡查工作部署", web.findViewById<HeaderView>(R.id.headerView1).title.toString())
    }
}
