/*
 * Tests the Mapbox resource map screen. open waits for the MapboxMap and for its 8 symbols, two of
 * each of four types. The tests check the symbol names, icons and positions and the starting
 * camera. They also check that the filter removes and re-adds the camera symbols, and that a
 * search suggestion moves the camera. A style switch must re-add the icons. With the server down
 * the screen shows a toast and no symbols.
 */
package com.iot.inspection.map

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.TestViews
import com.iot.inspection.page.map.ResourceMapBoxActivity
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResourceMapBoxActivityTest {

    /**
     * These are the eight seeded resource names: two outlets, two overflow wells, two cameras and
     * two water quality points.
     */
    private val names = listOf("建设路排口", "枫溪港排口", "建设路1号溢流井", "新华路溢流井",
        "湘江风光带监控点", "建设路口监控点", "湘江一号水质监测点", "建宁港水质监测点")

    private lateinit var activity: ResourceMapBoxActivity
    private lateinit var map: MapboxMap

    @Before
    fun open() {
        TestHost.start()
        TestHost.login()
        activity = Robolectric.buildActivity(ResourceMapBoxActivity::class.java).setup().get()
        var ready: MapboxMap? = null
        // getMapAsync may call back later, so the map is captured in a local and polled.
        activity.findViewById<MapView>(R.id.map_view).getMapAsync { ready = it }
        TestHost.waitFor { ready != null }
        map = ready!!
        // The symbols arrive after the map is ready, so the tests start only once all 8 are
        // present.
        TestHost.waitFor { map.symbols.size == 8 }
    }

    @Test
    fun loadsFourTypesAsSymbolsAndCentresCamera() {
        assertEquals(names.toSet(), map.symbols.map { it.textField }.toSet())
        assertEquals(setOf("outlet", "overflowWell", "camera", "waterQuality"), map.symbols.map { it.iconImage }.toSet())
        assertEquals(LatLng(27.829, 113.136), map.symbols.first { it.textField == "建设路排口" }.latLng)
        listOf("outlet", "overflowWell", "camera", "waterQuality").forEach { assertNotNull(map.style!!.getImage(it)) }
        val target = map.cameraPosition.target
        // The starting zoom is exactly 13, and the target lies inside the box around the seeded
        // points.
        assertEquals(13.0, map.cameraPosition.zoom, 0.0)
        assertTrue(target.latitude in 27.82..27.842 && target.longitude in 113.125..113.145)
    }

    @Test
    fun serverDownShowsToastAndNoSymbolsAndTheFilterStillToggles() {
        // The activity opened in open is finished first, so only the second screen runs while the
        // server is down.
        activity.finish()
        TestHost.serverDown {
            val second = Robolectric.buildActivity(ResourceMapBoxActivity::class.java).setup().get()
            TestHost.waitFor { ShadowToast.getLatestToast() != null }
            assertNotNull(ShadowToast.getTextOfLatestToast())
            var secondMap: MapboxMap? = null
            second.findViewById<MapView>(R.id.map_view).getMapAsync { secondMap = it }
            TestHost.waitFor { secondMap != null }
            // Toggling a type before anything has loaded must leave the symbols empty.
            TestViews.tap(openFilter(second, R.id.header).findViewHolderForAdapterPosition(1)!!.itemView) // nothing loaded yet
            assertTrue(secondMap!!.symbols.isEmpty())
        }
    }

    @Test
    fun filterDrawerTogglesAType() {
        val rv = openFilter(activity, R.id.header)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // 摄像头
        // Here the camera symbols are removed rather than hidden, so the count drops from 8 to 6.
        assertEquals(6, map.symbols.size)
        assertTrue(map.symbols.none { it.iconImage == "camera" })

        // The list may rebind row 1 after the click, so the test waits for its holder again.
        TestHost.waitFor { rv.findViewHolderForAdapterPosition(1) != null }
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(2, map.symbols.count { it.iconImage == "camera" })
        assertEquals(8, map.symbols.size)
    }

    @Test
    fun searchSuggestsMovesCameraAndDeleteClears() {
        val search = activity.findViewById<AutoCompleteTextView>(R.id.atv_search)
        search.setText("一号水质")
        TestHost.waitFor { search.adapter.count == 1 }
        assertEquals("湘江一号水质监测点", search.adapter.getItem(0).toString())
        // Null parent and view are passed with position 0, which is the one suggestion.
        search.onItemClickListener.onItemClick(null, null, 0, 0) // the user taps the suggestion
        assertEquals(LatLng(27.842, 113.128), map.cameraPosition.target)
        // Choosing a suggestion zooms in to 22 on its point.
        assertEquals(22.0, map.cameraPosition.zoom, 0.0)

        activity.findViewById<View>(R.id.img_delete).performClick()
        assertEquals("", search.text.toString())
    }

    @Test
    fun satelliteAnd2dSwitchStyleAndReAddIcons() {
        activity.findViewById<LinearLayout>(R.id.ll_map_satellite).performClick()
        // Loading a new style drops the images added to the old one, so the test waits for the
        // style URI and the re-added camera icon.
        TestHost.waitFor { map.style?.uri == "mapbox://styles/mapbox/satellite-streets-v11" && map.style?.getImage("camera") != null }
        listOf("outlet", "overflowWell", "waterQuality").forEach { assertNotNull(map.style!!.getImage(it)) }

        activity.findViewById<LinearLayout>(R.id.ll_map_2d).performClick()
        TestHost.waitFor { map.style?.uri == "mapbox://styles/mapbox/streets-v11" && map.style?.getImage("outlet") != null }
        // After switching back to streets all 8 symbols are present again.
        assertEquals(8, map.symbols.size)
    }
}
