package com.iot.inspection.inspection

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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreatePointTaskTest {
    @Before
    fun setUp() {
        TestHost.start()
        TestHost.login()
    }

    /** Picks a day in the calendar popup the tapped icon opens, as a tap on the day does. */
    private fun pickDay(icon: View, year: Int, month: Int, day: Int) {
        icon.performClick()
        val cv = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<CalendarView>(R.id.cv)
        val delegate = CalendarView::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(cv)
        var type: Class<*>? = delegate.javaClass
        while (type != null && type.declaredFields.none { it.name == "mOnDateChangeListener" }) type = type.superclass
        val listener = type!!.getDeclaredField("mOnDateChangeListener").apply { isAccessible = true }.get(delegate) as CalendarView.OnDateChangeListener
        listener.onSelectedDayChange(cv, year, month, day)
    }

    @Test
    fun fieldsTellWhatIsMissingThenConfirmCreatesPointTicket() {
        val activity = Robolectric.buildActivity(CreateTaskActivity::class.java,
            TestViews.launched { CreateTaskActivity.start(it) }).setup().get()
        assertEquals(activity.getString(R.string.create_task_title), activity.findViewById<HeaderView>(R.id.headerView1).title)
        val spinner = activity.findViewById<Spinner>(R.id.spinner_point)
        val items = activity.findViewById<RecyclerView>(R.id.rv_inspection_item)
        TestHost.waitFor { spinner.adapter?.count == 4 && items.adapter!!.itemCount == 8 }
        assertEquals("建设路1号溢流井", spinner.adapter.getItem(0))

        val confirm = activity.findViewById<View>(R.id.btn_confirm)
        fun toastOnConfirm(text: Int) {
            confirm.performClick()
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
        assertTrue(items.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<CheckBox>(R.id.cb_item).isChecked)
        spinner.setSelection(1)
        confirm.performClick()
        TestHost.waitFor { activity.isFinishing }
        assertEquals(activity.getString(R.string.create_task_success), ShadowToast.getTextOfLatestToast())

        val created = InspectionApi.checkTask(0, 1, 100).blockingFirst().data!!.single { it.ticketTitle == "排口点检" }
        assertEquals(2L, created.pointID)
        assertEquals("2027-03-05", created.planStartTime)
        assertEquals("2027-03-06", created.planEndTime)
        assertEquals(1, created.ticketTag)
        assertEquals(listOf(5L), InspectionApi.taskCheckItems(created.ticketNo).blockingFirst().data!!.map { it.checkItemID })
    }
}
