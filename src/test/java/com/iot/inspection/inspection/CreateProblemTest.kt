/*
 * Drives the problem-creation screen end to end under Robolectric, for a running ticket. It first
 * checks that submitting without a description only raises a toast. It then adds, removes and
 * re-adds a photo through the popup-and-result path of the attachment strip, fills the description
 * and remark, and submits. After the screen finishes, it reads the ticket's problems back through
 * InspectionApi and finally opens the live screen to check that the problem count includes the new
 * entry. setUp must start the host, log in and grant permissions before any screen is built.
 */
package com.iot.inspection.inspection

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.page.inspection.problems.create.CreateProblemActivity
import com.iot.inspection.page.inspection.watermark.WaterMarkPictureActivity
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
class CreateProblemTest {
    @Before
    fun setUp() {
        TestHost.start()
        TestHost.login()
        Tickets.grantAll()
    }

    @Test
    fun reportsProblemWithWatermarkPhoto() {
        val task = Tickets.running()
        val activity = Robolectric.buildActivity(CreateProblemActivity::class.java,
            Intent(App.app, CreateProblemActivity::class.java).putExtra("TASK_KEY", task)).setup().get()
        activity.findViewById<View>(R.id.tv_add).performClick()
        // Submitting with an empty description stops at validation and shows this toast, leaving
        // the activity open.
        assertEquals(activity.getString(R.string.input_problem_desc), ShadowToast.getTextOfLatestToast())

        val rv = activity.findViewById<RecyclerView>(R.id.rv_attachment)
        // A 64-byte file holding bytes 0..63 gives the returned result path a real file to point
        // at.
        val photo = File(App.app.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Registers media info for the photo path with ShadowMediaPlayer, so that path is
        // recognised if it is set as a player data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(photo.absolutePath), ShadowMediaPlayer.MediaInfo())
        // One capture: lay out the strip, tap tile 0, pick the picture entry in the popup, check
        // that WaterMarkPictureActivity was started for a result, then hand back the photo path as
        // result_data.
        fun takePhoto() {
            // RecyclerView creates no view holders until it is measured and laid out, so
            // findViewHolderForAdapterPosition would return null without this.
            rv.measure(0, 0); rv.layout(0, 0, 1080, 600)
            rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            TestHost.waitFor { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tv_picture).performClick()
            val camera = shadowOf(activity).nextStartedActivityForResult
            assertEquals(WaterMarkPictureActivity::class.java.name, camera.intent.component!!.className)
            // Delivers the result to the activity as if the started screen had returned; 100 is
            // passed as the result code.
            shadowOf(activity).receiveResult(camera.intent, 100, Intent().putExtra("result_data", photo.absolutePath))
        }
        takePhoto()
        // The add tile plus one attachment gives 2 items.
        assertEquals(2, rv.adapter!!.itemCount)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 600)
        // Removing the attachment at position 1 leaves only the add tile, so after the second
        // takePhoto the strip holds exactly one image.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.img_remove).performClick()
        assertEquals(1, rv.adapter!!.itemCount)
        takePhoto()

        activity.findViewById<EditText>(R.id.et_problem_desc).setText("井盖缺失")
        activity.findViewById<EditText>(R.id.et_problem_remark).setText("已设围挡")
        activity.findViewById<View>(R.id.tv_add).performClick()
        // Submission is asynchronous; the activity finishing is the sign that it completed.
        TestHost.waitFor { activity.isFinishing }
        // single fails if no problem, or more than one, has this description, so a double
        // submission would also fail here.
        val problem = InspectionApi.taskProblems(task.ticketNo).blockingFirst().data!!.single { it.questionDesc == "井盖缺失" }
        assertEquals("已设围挡", problem.remark)
        // Exactly one image, so the removed photo was not submitted.
        assertEquals(1, problem.getImages().size)

        val live = Tickets.liveScreen(task).get()
        // In LiveRunTest the same kind of ticket shows 1 problem, so 2 means the new problem was
        // counted.
        TestHost.waitFor { Tickets.text(live.window.decorView, R.id.tv_problem_count) == "2" }
    }
}
