package com.iot.inspection.map

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.page.map.ResourceMapActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourceMapActivityTest {

    @Test
    fun markersByTypeFilterAndMapType() {
        TestHost.start()
        TestHost.login()
        val activity = Robolectric.buildActivity(ResourceMapActivity::class.java).setup().get()
        val map = activity.findViewById<MapView>(R.id.map_view).map
        TestHost.waitFor { map.markers.size == 8 }
        assertTrue(map.markers.all { it.options.icon != null && it.isVisible })
        val camera = map.markers.filter { it.options.title.endsWith("监控点") }
        assertEquals(2, camera.size)
        assertEquals(27.838, camera.first { it.options.title == "湘江风光带监控点" }.options.position.latitude, 1e-9)

        val rv = activity.findViewById<RecyclerView>(R.id.rv_marker_type)
        TestHost.waitFor { rv.findViewHolderForAdapterPosition(1) != null }
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // 摄像头
        assertTrue(camera.none { it.isVisible })
        assertEquals(6, map.markers.count { it.isVisible })
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(8, map.markers.count { it.isVisible })

        activity.findViewById<View>(R.id.ll_map_satellite).performClick()
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.mapType)
        activity.findViewById<View>(R.id.ll_map_2d).performClick()
        assertEquals(AMap.MAP_TYPE_NORMAL, map.mapType)
        assertNotNull(map.infoWindowAdapter)
    }
}
