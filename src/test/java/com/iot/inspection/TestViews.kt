package com.iot.inspection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Small view helpers for the screen tests: the intent a screen's start() sends, a list's rows, a row's text, a tap on a shown control, pull to refresh. */
object TestViews {
    /** The intent that [start] sends from an activity, as another screen would start it. */
    fun launched(start: (Context) -> Unit): Intent {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        return shadowOf(host).nextStartedActivity
    }

    /** Waits until the list shows [count] rows and returns the row views. */
    fun rows(rv: RecyclerView, count: Int): List<View> {
        TestHost.waitFor { rv.adapter?.itemCount == count && rv.childCount == count }
        return (0 until count).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    fun text(row: View, id: Int): String = row.findViewById<TextView>(id).text.toString()

    /** Taps [view] as a user can: it is shown, with a non-empty rect on screen. */
    fun tap(view: View) {
        TestHost.waitFor { !view.rootView.isLayoutRequested }
        val rect = Rect()
        assertTrue("$view is not shown", view.isShown)
        assertTrue("$view has no rect on screen", view.getGlobalVisibleRect(rect) && !rect.isEmpty)
        view.performClick()
    }

    /** Fires the refresh listener as a pull does. */
    fun pull(sw: SwipeRefreshLayout) {
        sw.isRefreshing = true
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(sw) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
