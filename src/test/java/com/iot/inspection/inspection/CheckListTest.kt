/*
 * Works the check list screen for one waiting ticket. Items are marked normal or error, and an
 * error takes a description, a chip and a watermark-camera photo. Completing the ticket is refused
 * until an item is checked, and the final completion also needs a local run record. Results are
 * read back from the stub server. A second test opens another staff member's ticket and expects
 * the server's refusal.
 */
package com.iot.inspection.inspection

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.TestViews
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.db.DataBase
import com.iot.inspection.db.LocalEntity
import com.iot.inspection.db.TaskLocalEntity
import com.iot.inspection.page.inspection.checklist.InspectionCheckListActivity
import com.iot.inspection.page.inspection.watermark.WaterMarkPictureActivity
import com.iot.inspection.widget.CheckItemErrorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CheckListTest {
    @Before
    fun setUp() {
        TestHost.start()
        TestHost.login()
        Tickets.grantAll()
    }

    /**
     * A 4000 px tall layout binds every row, so the holder at any position exists. The helper is
     * called again before each lookup because a commit rebinds the rows.
     */
    private fun row(rv: RecyclerView, position: Int): View {
        rv.measure(0, 0); rv.layout(0, 0, 1080, 4000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun marksItemsNormalAndErrorThenCompletes() {
        // XJ202406010002: waiting, point 1 with check items 1 and 2
        val task = Tickets.byNo(0, "XJ202406010002")
        val activity = Robolectric.buildActivity(InspectionCheckListActivity::class.java,
            TestViews.launched { InspectionCheckListActivity.start(it, task) }).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_check_item)
        TestViews.rows(rv, 2)
        assertEquals("井盖是否完好-检查井盖有无破损、缺失、松动", Tickets.text(row(rv, 0), R.id.tv_title))

        // Complete before any item is checked: the code's toast
        val complete = activity.findViewById<View>(R.id.headerView).findViewById<View>(R.id.right_title)
        TestViews.tap(complete)
        // The toast may come later than the tap, so the test waits for its text instead of
        // asserting right away.
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.check_no_complete_error) }

        // Item 2 normal → done row
        row(rv, 1).findViewById<View>(R.id.rb_normal).performClick()
        row(rv, 1).findViewById<View>(R.id.tv_commit).performClick()
        // View type 1 is the done row a normal commit turns the item into, and its creation time
        // must be filled.
        TestHost.waitFor { rv.adapter!!.getItemViewType(1) == 1 }
        assertTrue(Tickets.text(row(rv, 1), R.id.tv_create_time).isNotEmpty())

        // Item 1 error: the panel shows the dictionary's chips
        row(rv, 0).findViewById<View>(R.id.rb_error).performClick()
        TestHost.waitFor { row(rv, 0).findViewById<View>(R.id.ll_error).visibility == View.VISIBLE }
        val chips = row(rv, 0).findViewById<RecyclerView>(R.id.question_rv)
        // The first of the six chips is tapped, and the server later stores it as the question
        // 井盖破损.
        assertEquals(6, chips.adapter!!.itemCount)
        row(rv, 0).findViewById<EditText>(R.id.txt_des).setText("井盖碎裂")
        row(rv, 0).findViewById<RecyclerView>(R.id.question_rv).let { q ->
            q.measure(0, 0); q.layout(0, 0, 1080, 400)
            q.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        }
        // the add tile offers the gallery and the watermark camera
        fun addTile() = row(rv, 0).findViewById<RecyclerView>(R.id.attach_rv).let { a ->
            a.measure(0, 0); a.layout(0, 0, 1080, 400)
            // Position 0 of the attachment list is the add tile. addTile reads the application's
            // latest PopupWindow, so it is called afresh for each choice.
            a.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            TestHost.waitFor { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        }
        addTile().findViewById<View>(R.id.tv_gallery).performClick()
        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className.startsWith("com.luck.picture.lib."))
        val photo = File(App.app.cacheDir, "check.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // The 64-byte file is registered with ShadowMediaPlayer, so any media probe of this path
        // finds info instead of failing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(photo.absolutePath), ShadowMediaPlayer.MediaInfo())
        addTile().findViewById<View>(R.id.tv_picture).performClick()
        var camera = shadowOf(activity).nextStartedActivityForResult
        // The camera tap may first queue a picture-library activity for result; that one is
        // skipped so that the next one is the watermark camera.
        if (camera.intent.component!!.className.startsWith("com.luck.picture.lib.")) camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WaterMarkPictureActivity::class.java.name, camera.intent.component!!.className)
        // Result code 100, with the photo path under result_data, is what the list takes from the
        // camera. The attachment list then holds two items: the add tile and the photo.
        shadowOf(activity).receiveResult(camera.intent, 100, Intent().putExtra("result_data", photo.absolutePath))
        TestHost.waitFor { row(rv, 0).findViewById<RecyclerView>(R.id.attach_rv).adapter!!.itemCount == 2 }

        row(rv, 0).findViewById<View>(R.id.tv_commit).performClick()
        TestHost.waitFor { rv.adapter!!.getItemViewType(0) == 2 }
        val error = row(rv, 0).findViewById<CheckItemErrorView>(R.id.item_error)
        assertEquals("井盖碎裂", Tickets.text(error, R.id.tv_question_remark))
        assertEquals(1, error.findViewById<RecyclerView>(R.id.rv_problem).adapter!!.itemCount)
        assertEquals(1, error.findViewById<RecyclerView>(R.id.rv_attachment).adapter!!.itemCount)
        // The server's copy must match the panel: state 2, the one chosen question and a single
        // .jpg image.
        val saved = InspectionApi.taskCheckItems(task.ticketNo).blockingFirst().data!!.single { it.checkItemID == 1L }
        assertEquals(2, saved.state)
        assertEquals(listOf("井盖破损"), saved.question!![0].getQuestionList())
        assertTrue(saved.question!![0].getImageList()!!.single().endsWith(".jpg"))

        // Complete once an item is checked (with the ticket's local run record)
        DataBase.db.localDao().addTaskLocal(TaskLocalEntity().apply {
            // The record has two points 0.001 degrees of latitude apart, about 111 m.
            taskId = task.ticketNo; state = 0; duration = 120_000
            local = listOf(LocalEntity(27.8300, 113.125), LocalEntity(27.8310, 113.125))
        })
        TestViews.tap(complete)
        TestHost.waitFor { activity.isFinishing }
        // Completion is confirmed on the server, where the ticket's detail state becomes 2.
        assertEquals(2, InspectionApi.taskDetail(task.ticketNo).blockingFirst().data!![0].state)
    }

    @Test
    fun anotherStaffsTicketShowsTheServersRefusal() {
        // The other staff member logs in only so their ticket can be fetched. The first user logs
        // in again, so the screen runs as that user and gets the refusal.
        TestHost.login("13900000000", "654321")
        val other = Tickets.byNo(0, "XJ202406010004")
        TestHost.login()
        val activity = Robolectric.buildActivity(InspectionCheckListActivity::class.java,
            TestViews.launched { InspectionCheckListActivity.start(it, other) }).setup().get()
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() == "无权操作该工单" }
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.rv_check_item).adapter!!.itemCount)
    }
}
