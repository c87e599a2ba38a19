package com.iot.inspection.inspection

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.view.View
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.page.common.img.ImageActivity
import com.iot.inspection.page.inspection.watermark.WaterMarkPictureActivity
import com.iot.inspection.page.inspection.watermark.WaterMarkPictureActivity.Companion.KEY_RESULT_DATA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * The photo needs real pixels, so NATIVE graphics: that is a sandbox of its own, which can't start a
 * second server on the port, so this test runs without the server (as from the home screen: no ticket).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WaterMarkPhotoTest {
    @Test
    fun photoIsSavedWatermarkedAndReturnedWith100() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val activity = Robolectric.buildActivity(WaterMarkPictureActivity::class.java,
            Intent(App.app, WaterMarkPictureActivity::class.java).putExtra("camera_mode", 0)).setup().get()
        activity.findViewById<View>(R.id.img_control).performClick()
        TestHost.waitFor { activity.isFinishing }
        assertEquals(100, shadowOf(activity).resultCode)
        val file = File(shadowOf(activity).resultIntent.getStringExtra(KEY_RESULT_DATA)!!)
        assertTrue(file.path, file.parentFile!!.name == "Pictures" && file.name.endsWith(".jpg"))
        assertEquals(ImageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The watermark box (black at 70 %) darkens the camera frame where it lies
        val photo = file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        val mark = activity.findViewById<View>(R.id.ll_water_mark)
        val frame = photo.getPixel(photo.width - 4, 4)
        val marked = photo.getPixel(mark.left + 4, mark.bottom - 4)
        assertTrue("$frame $marked", Color.green(frame) - Color.green(marked) > 50)
    }
}
