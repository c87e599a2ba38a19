/*
 * Robolectric tests of the manifest's App class: after initSdk, the crash-reporting Timber tree
 * and an RxJava error handler are installed, and isForeground() holds only while an activity is
 * started.
 */
package com.iot.inspection

import android.app.Activity
import com.iot.inspection.ext.CrashReportingTree
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun appFromManifestInitsSdk() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        App.app.initSdk()
        assertTrue(Timber.forest().any { it is CrashReportingTree })
        assertNotNull(RxJavaPlugins.getErrorHandler())
    }

    @Test
    fun inForegroundWhileAScreenIsStarted() {
        val app = RuntimeEnvironment.getApplication() as App
        app.initSdk()
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(app.isForeground())
        // The sequence ends in stop, so the only activity is no longer started, despite the extra
        // resume.
        screen.pause().resume().pause().stop()
        assertFalse(app.isForeground())
    }
}
