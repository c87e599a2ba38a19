/*
 * Shows a popup holding a CalendarView, sets the allowed date range on each call, and reports
 * picked dates to the caller's listener.
 */
package com.iot.inspection.widget

import android.content.Context
import android.view.View
import android.widget.CalendarView
import com.iot.inspection.R
import razerdp.basepopup.BasePopupWindow
import java.util.Date

class CalendarSelectPop(context: Context) : BasePopupWindow(context) {
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_clender_select)
    }

    fun showPop(minDate: Date? = null,maxDate: Date? = null, listener: CalendarView.OnDateChangeListener) {
        val cv = getContentView().findViewById<CalendarView>(R.id.cv)
        // minDate defaults to now, so past dates cannot be picked unless minDate is given.
        cv.minDate = minDate?.time ?:System.currentTimeMillis()
        // Without maxDate the view keeps whatever maximum it already had, including one set by an
        // earlier showPop call on this same popup.
        maxDate?.let {
            cv.maxDate = it.time
        }
        cv.setOnDateChangeListener(listener)
        showPopupWindow()
    }

}
