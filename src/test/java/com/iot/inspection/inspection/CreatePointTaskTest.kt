/*
 * Fills and submits the point and route create-ticket screens. Each confirm tap is checked against
 * the toast for the first missing or wrong field. Dates are picked by calling the calendar popup's
 * date listener directly. A successful confirm must toast, finish the activity, and leave a ticket
 * on the server with the chosen point or route, the dates, and the items or facilities.
 */
package com.iot.inspection.inspection

import android.app.Activity
import android.view.View
import android.widget.CalendarView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.TestViews
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.page.inspection.create.CreateTaskActivity
import com.iot.inspection.page.inspection.create.CreateTaskActivityV2
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.widget.HeaderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** On a 360×740 dp phone, where the whole form fits. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
class CreatePointTaskTest {
    @Before
    fun setUp() {
        TestHost.start()
        TestHost.login()
    }

    /** Picks a day in the calendar popup the tapped icon opens, as a tap on the day does. */
    private fun pickDay(icon: View, year: Int, month: Int, day: Int) {
        TestViews.tap(icon)
        // The calendar sits in the application's latest PopupWindow, which the icon tap has just
        // opened.
        val cv = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<CalendarView>(R.id.cv)
        // CalendarView keeps its date listener in a delegate whose class varies, so the field is
        // found by walking up the delegate's class chain. The listener is then called as a tap on
        // a day would call it.
        val delegate = CalendarView::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(cv)
        var type: Class<*>? = delegate.javaClass
        while (type != null && type.declaredFields.none { it.name == "mOnDateChangeListener" }) type = type.superclass
        val listener = type!!.getDeclaredField("mOnDateChangeListener").apply { isAccessible = true }.get(delegate) as CalendarView.OnDateChangeListener
        // month is zero-based, as in CalendarView, so 2027, 2, 5 shows as 2027-03-05.
        listener.onSelectedDayChange(cv, year, month, day)
    }

    /** Taps confirm; the screen toasts its success and closes, and the server holds the ticket. */
    private fun confirmCreated(activity: Activity, title: String): InspectionTaskModel {
        TestViews.tap(activity.findViewById(R.id.btn_confirm))
        TestHost.waitFor { activity.isFinishing }
        assertEquals(activity.getString(R.string.create_task_success), ShadowToast.getTextOfLatestToast())
        // The new ticket is found by title among the server's first 100; single fails if none or
        // more than one have that title.
        return InspectionApi.checkTask(0, 1, 100).blockingFirst().data!!.single { it.ticketTitle == title }
    }

    @Test
    fun fieldsTellWhatIsMissingThenConfirmCreatesPointTicket() {
        val activity = Robolectric.buildActivity(CreateTaskActivity::class.java,
            TestViews.launched { CreateTaskActivity.start(it) }).setup().get()
        assertEquals(activity.getString(R.string.create_task_title), activity.findViewById<HeaderView>(R.id.headerView1).title)
        val spinner = activity.findViewById<Spinner>(R.id.spinner_point)
        val items = activity.findViewById<RecyclerView>(R.id.rv_inspection_item)
        // The server gives four points and eight check items, and the spinner's first entry is the
        // first point.
        TestHost.waitFor { spinner.adapter?.count == 4 && items.adapter!!.itemCount == 8 }
        assertEquals("建设路1号溢流井", spinner.adapter.getItem(0))

        val confirm = activity.findViewById<View>(R.id.btn_confirm)
        // Each tap must toast for the first missing field; below, the order runs name, start time,
        // end time, check item.
        fun toastOnConfirm(text: Int) {
            TestViews.tap(confirm)
            assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast())
        }
        toastOnConfirm(R.string.input_name)
        activity.findViewById<EditText>(R.id.et_name).setText("排口点检")
        activity.findViewById<EditText>(R.id.et_remark).setText("雨后")
        activity.findViewById<CheckBox>(R.id.cb_safe).isChecked = true
        toastOnConfirm(R.string.select_start_time)
        pickDay(activity.findViewById(R.id.img_start_time), 2027, 2, 5)
        assertEquals("2027-03-05", Tickets.text(activity.window.decorView, R.id.tv_start_time))
        toastOnConfirm(R.string.select_end_time)
        pickDay(activity.findViewById(R.id.img_end_time), 2027, 2, 6)
        assertEquals("2027-03-06", Tickets.text(activity.window.decorView, R.id.tv_end_time))
        toastOnConfirm(R.string.select_inspection_item)

        // check item "排口有无异常排放" (id 5), at the second point "建设路排口"
        TestViews.rows(items, 8)[4].performClick()
        items.measure(0, 0); items.layout(0, 0, 1080, 1920)
        // The list is laid out again so the holder at position 4 shows the ticked checkbox.
        assertTrue(items.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<CheckBox>(R.id.cb_item).isChecked)
        spinner.setSelection(1)
        val created = confirmCreated(activity, "排口点检")
        // Spinner position 1 gave point id 2, and the server kept the chosen dates, tag 1 and the
        // single check item id 5.
        assertEquals(2L, created.pointID)
        assertEquals("2027-03-05", created.planStartTime)
        assertEquals("2027-03-06", created.planEndTime)
        assertEquals(1, created.ticketTag)
        assertEquals(listOf(5L), InspectionApi.taskCheckItems(created.ticketNo).blockingFirst().data!!.map { it.checkItemID })
    }

    @Test
    fun confirmCreatesRouteTicketWithTheTappedFacilities() {
        val activity = Robolectric.buildActivity(CreateTaskActivityV2::class.java,
            TestViews.launched { CreateTaskActivityV2.start(it) }).setup().get()
        val spinner = activity.findViewById<Spinner>(R.id.spinner_point)
        // The route spinner holds two routes; position 1 is picked later and becomes route id 2.
        TestHost.waitFor { spinner.adapter?.count == 2 }
        assertEquals("湘江沿岸巡检线路", spinner.adapter.getItem(1))
        // the cover that opens the spinner is as tall as the spinner, so the rows below it stay on screen
        TestViews.tap(activity.findViewById(R.id.view))
        assertEquals(spinner.height, activity.findViewById<View>(R.id.view).height)

        val confirm = activity.findViewById<View>(R.id.btn_confirm)
        activity.findViewById<EditText>(R.id.et_name).setText("沿江巡检")
        pickDay(activity.findViewById(R.id.img_start_time), 2027, 2, 6)
        // An end day before the start day gives the time-range toast. Moving the end to the 7th
        // passes that check and brings up the facility toast.
        pickDay(activity.findViewById(R.id.img_end_time), 2027, 2, 5)
        TestViews.tap(confirm)
        assertEquals(activity.getString(R.string.time_range_error), ShadowToast.getTextOfLatestToast())
        pickDay(activity.findViewById(R.id.img_end_time), 2027, 2, 7)
        TestViews.tap(confirm)
        assertEquals(activity.getString(R.string.select_inspection_facility), ShadowToast.getTextOfLatestToast())

        val chips = TestViews.rows(activity.findViewById(R.id.rv_inspection_item), 7)
        assertEquals("溢流井", TestViews.text(chips[1], R.id.cb_item))
        // Tapping the second chip selects its facility, and the created ticket's facilities list
        // then holds 2.
        TestViews.tap(chips[1])
        spinner.setSelection(1)
        val created = confirmCreated(activity, "沿江巡检")
        assertEquals(2L, created.routeID)
        assertEquals(listOf(2), created.facilities)
    }
}
