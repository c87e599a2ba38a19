/*
 * Tests the AMap resource map. openFilter is shared with the Mapbox test: it taps the header's
 * filter icon and draws frames until the right drawer is open, then returns the type list. With
 * the server up there are 8 markers, two of them cameras, and toggling row 1 hides and shows those
 * two. The map type buttons are checked as well. With the server down the screen still opens,
 * shows a toast and has no markers. Four resource models are also round-tripped through a Parcel.
 */
package com.iot.inspection.map

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.TestViews
import com.iot.inspection.api.ResourceApi
import com.iot.inspection.page.map.ResourceMapActivity
import com.iot.inspection.page.map.ResourceModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The filter icon of the [header] opens the drawer of the resource map screens; returns its list of types. */
internal fun openFilter(activity: Activity, header: Int): RecyclerView {
    // TestViews.tap is used for the icon, and the drawer then opens over later frames.
    TestViews.tap(activity.findViewById<View>(header).findViewById(R.id.right_icon))
    // the drawer slides in as frames are drawn
    val draw = activity.findViewById<DrawerLayout>(R.id.draw)
    val root = activity.window.decorView
    // One bitmap-backed canvas is reused for every frame drawn while the test waits.
    val frame = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
    // Each round draws the window and advances the main looper by 16 ms, roughly one frame, until
    // the drawer reports open at the right edge.
    TestHost.waitFor { root.draw(frame); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); draw.isDrawerOpen(Gravity.RIGHT) }
    val rv = activity.findViewById<RecyclerView>(R.id.rv_marker_type)
    // Row 1 must have a holder before callers tap it, and the list may still be laying out.
    TestHost.waitFor { rv.findViewHolderForAdapterPosition(1) != null }
    return rv
}

@RunWith(RobolectricTestRunner::class)
class ResourceMapActivityTest {

    @Test
    fun serverDownShowsNoMarkersAndTheFilterStillToggles() {
        TestHost.start()
        TestHost.login()
        // Inside serverDown the loads fail, and the toast shows that the failure was handled.
        TestHost.serverDown {
            val activity = Robolectric.buildActivity(ResourceMapActivity::class.java).setup().get()
            TestHost.waitFor { ShadowToast.getLatestToast() != null }
            // Row 1 is the camera type, and toggling it with no markers must not add any markers.
            TestViews.tap(openFilter(activity, R.id.headerView).findViewHolderForAdapterPosition(1)!!.itemView) // 摄像头
            assertTrue(activity.findViewById<MapView>(R.id.map_view).map.markers.isEmpty())
        }
    }

    @Test
    fun resourceModelsKeepTheirPositionThroughAParcel() {
        TestHost.start()
        TestHost.login()
        listOf<ResourceModel>(ResourceApi.outletPoints().blockingFirst().data!!.list[0], ResourceApi.overflowWells().blockingFirst().data!!.list[0],
            ResourceApi.cameraPoints().blockingFirst().data!!.list[0], ResourceApi.waterQualityPoints().blockingFirst().data!!.list[0]).forEach {
            // setDataPosition(0) rewinds the parcel so that the read starts at the written data.
            val parcel = Parcel.obtain().apply { writeParcelable(it as Parcelable, 0); setDataPosition(0) }
            // The test classloader is passed so that the ResourceModel class can be found when
            // unparcelling.
            val back = parcel.readParcelable<Parcelable>(javaClass.classLoader) as ResourceModel
            assertEquals(it.gcj02LatLng, back.gcj02LatLng)
            assertEquals(it.remark, back.remark)
        }
    }

    @Test
    fun markersByTypeFilterAndMapType() {
        TestHost.start()
        TestHost.login()
        val activity = Robolectric.buildActivity(ResourceMapActivity::class.java).setup().get()
        val map = activity.findViewById<MapView>(R.id.map_view).map
        // Two points of each of the four types make 8 markers.
        TestHost.waitFor { map.markers.size == 8 }
        assertTrue(map.markers.all { it.options.icon != null && it.isVisible })
        val camera = map.markers.filter { it.options.title.endsWith("监控点") }
        assertEquals(2, camera.size)
        // The latitude must match to 1e-9, so the position survives loading exactly.
        assertEquals(27.838, camera.first { it.options.title == "湘江风光带监控点" }.options.position.latitude, 1e-9)

        val rv = openFilter(activity, R.id.headerView)
        TestViews.tap(rv.findViewHolderForAdapterPosition(1)!!.itemView) // 摄像头
        assertTrue(camera.none { it.isVisible })
        // Hiding the two camera markers leaves 8 - 2 = 6 visible.
        assertEquals(6, map.markers.count { it.isVisible })
        // Clicking the same row again shows the camera markers once more.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(8, map.markers.count { it.isVisible })

        activity.findViewById<View>(R.id.ll_map_satellite).performClick()
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.mapType)
        activity.findViewById<View>(R.id.ll_map_2d).performClick()
        assertEquals(AMap.MAP_TYPE_NORMAL, map.mapType)
        // An info window adapter is set for the markers.
        assertNotNull(map.infoWindowAdapter)
    }
}
