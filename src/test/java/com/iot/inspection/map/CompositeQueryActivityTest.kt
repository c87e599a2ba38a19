/*
 * Checks that the three spinners of the combined query screen all list the line_type string array,
 * in order, and that the header title is 综合查询.
 */
package com.iot.inspection.map

import android.widget.Spinner
import com.iot.inspection.R
import com.iot.inspection.page.map.compositequery.CompositeQueryActivity
import com.iot.inspection.widget.HeaderView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompositeQueryActivityTest {

    @Test
    fun threeSpinnersHoldLineTypes() {
        val activity = Robolectric.buildActivity(CompositeQueryActivity::class.java).setup().get()
        val lineTypes = activity.resources.getStringArray(R.array.line_type).toList()
        // Each of the three spinners is compared with the same array, item by item, through its
        // adapter.
        listOf(R.id.sp_type, R.id.sp_classify, R.id.sp_state).forEach { id ->
            val adapter = activity.findViewById<Spinner>(id).adapter
            assertEquals(lineTypes, (0 until adapter.count).map { adapter.getItem(it).toString() })
        }
        assertEquals("综合查询", activity.findViewById<HeaderView>(R.id.headerView1).title)
    }
}
