/*
 * Checks the two media viewers, each started from the intent its own start() builds. The image
 * viewer must give one ViewPager2 page per URL and load each page's picture with Glide into the
 * photo view. The video screen must hand its URL to the PlayerView's player and ask it to play.
 * Only the data reset is needed; there is no login.
 */
package com.iot.inspection.common

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.exoplayer2.ui.PlayerView
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.TestViews
import com.iot.inspection.page.common.img.ImageActivity
import com.iot.inspection.page.common.video.VideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewersTest {
    private val files = "http://inspection-server.example:3020/files/"

    @Before
    fun setUp() = TestHost.start()

    @Test
    fun imageViewerShowsOnePagePerUrlLoadedWithGlide() {
        val intent = TestViews.launched { ImageActivity.start(it, arrayListOf(files + "sample.png", files + "avatar.png")) }
        val activity = Robolectric.buildActivity(ImageActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.vp_img)
        assertEquals(2, pager.adapter!!.itemCount)
        // ViewPager2 keeps its pages in an inner RecyclerView, its child 0. Glide sets the
        // drawable after the page is bound and not during the call, so the test waits for the
        // first page to get a drawable rather than asserting at once.
        val pages = pager.getChildAt(0) as RecyclerView
        TestHost.waitFor { pages.childCount > 0 && pages.getChildAt(0).findViewById<ImageView>(R.id.photo_view).drawable != null }
    }

    @Test
    fun videoScreenHandsItsUrlToThePlayerAndStartsIt() {
        val intent = TestViews.launched { VideoActivity.start(it, files + "sample.mp4") }
        val activity = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        val player = activity.findViewById<PlayerView>(R.id.video_view).player!!
        // The player's current media item must carry exactly the URL passed to start(), and
        // playWhenReady shows that the screen asked for playback on its own.
        assertEquals(files + "sample.mp4", player.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertTrue(player.playWhenReady)
    }
}
