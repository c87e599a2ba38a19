/*
 * Checks two fragments outside the tab set, HomeFragment and DeviceStateFragment. Each is attached
 * to a bare themed AppCompatActivity that is built when the test class is instantiated. show adds
 * a fragment with commitNow, so its view exists when show returns. The home test grants every
 * permission the app's manifest requests and waits for the weather list. It then taps the first
 * six tiles of the grid in order and records the screen each one opens.
 */
package com.iot.inspection.start

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.page.doc.DocActivity
import com.iot.inspection.page.inspection.watermark.WaterMarkPictureActivity
import com.iot.inspection.page.main.devicestate.DeviceStateFragment
import com.iot.inspection.page.main.home.HomeFragment
import com.iot.inspection.page.map.ResourceMapBoxActivity
import com.iot.inspection.page.news.NewsActivity
import com.iot.inspection.page.taskplan.TaskPlanActivity
import com.iot.inspection.page.waterquality.tasklist.WaterQualityTaskListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OldFragmentsTest {
    /**
     * JUnit creates a new test-class instance for each test, so every test gets a fresh host.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()

    private fun <F : Fragment> show(fragment: F): F {
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun homeFragmentShowsTheWeatherAndItsSixTilesOpenTheirScreens() {
        // Only this test starts TestHost and logs in; the device-state test just inflates its
        // fragment.
        TestHost.start()
        TestHost.login()
        val app = RuntimeEnvironment.getApplication()
        // requestedPermissions is read from the package info, so every permission the manifest
        // declares is granted, whatever that list holds.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions)
        val view = show(HomeFragment()).requireView()
        val weather = view.findViewById<RecyclerView>(R.id.rv_weather)
        // The test waits for five weather items before tapping any tile.
        TestHost.waitFor { weather.adapter!!.itemCount == 5 }
        val tiles = view.findViewById<RecyclerView>(R.id.rv)
        val opened = (0 until 6).map { i ->
            tiles.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            var name: String? = null
            // Each poll consumes the launch from the current tap, so the list lines up one class
            // name with each tile position.
            TestHost.waitFor { name = shadowOf(host).nextStartedActivity?.component?.className; name != null }
            name
        }
        // Order matters: the expected list pairs tile positions 0 to 5 with the screens they open.
        assertEquals(listOf(TaskPlanActivity::class, WaterQualityTaskListActivity::class, DocActivity::class, NewsActivity::class,
            ResourceMapBoxActivity::class, WaterMarkPictureActivity::class).map { it.java.name }, opened)
    }

    @Test
    fun deviceStateFragmentInflatesItsLayout() {
        assertNotNull(show(DeviceStateFragment()).view)
    }
}
