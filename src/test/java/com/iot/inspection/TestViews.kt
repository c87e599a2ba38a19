package com.iot.inspection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Small view helpers for the screen tests: the intent a screen's start() sends, a list's rows, a row's text, pull to refresh. */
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

    /** Fires the refresh listener as a pull does. */
    fun pull(sw: SwipeRefreshLayout) {
        sw.isRefreshing = true
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(sw) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
