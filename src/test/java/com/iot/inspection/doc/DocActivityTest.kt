/*
 * Checks the document list and the PDF viewer. Tapping the first list row starts PdfActivity with
 * KEY_URL, and tapping the second starts ImageActivity with a one-item KEY_IMAGE_DATA list. The
 * PDF test follows the cache file in filesDir, named by the MD5 of the URL plus .pdf. A first open
 * downloads the file and loads the bundled pdf.js viewer with its path. A second open reuses
 * whatever is on disk. A download cut short must leave no such file behind.
 */
package com.iot.inspection.doc

import android.net.Uri
import android.webkit.WebView
import com.blankj.utilcode.util.EncryptUtils
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.TestHost
import com.iot.inspection.TestViews
import com.iot.inspection.page.common.img.ImageActivity
import com.iot.inspection.page.common.pdf.PdfActivity
import com.iot.inspection.page.doc.DocActivity
import com.iot.inspection.widget.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DocActivityTest {
    private val pdfUrl = "http://inspection-server.example:3020/files/guide.pdf"

    @Before
    fun setUp() {
        TestHost.start()
        TestHost.login()
    }

    @Test
    fun listsDocumentsAndOpensPdfOrImage() {
        val activity = Robolectric.buildActivity(DocActivity::class.java).setup().get()
        val rows = TestViews.rows(activity.findViewById(R.id.rv_doc), 2)
        assertEquals("巡检操作指南", TestViews.text(rows[0], R.id.tv_doc_title))
        assertEquals("2024-05-01 09:00:00", TestViews.text(rows[0], R.id.tv_doc_time))

        rows[0].performClick()
        val pdf = shadowOf(activity).nextStartedActivity
        assertEquals(PdfActivity::class.java.name, pdf.component!!.className)
        assertEquals(pdfUrl, pdf.getStringExtra("KEY_URL"))

        rows[1].performClick()
        val image = shadowOf(activity).nextStartedActivity
        assertEquals(ImageActivity::class.java.name, image.component!!.className)
        assertEquals(arrayListOf("http://inspection-server.example:3020/files/sample.png"), image.getStringArrayListExtra("KEY_IMAGE_DATA"))
    }

    @Test
    fun pdfIsDownloadedOnceAndShownWithPdfJs() {
        val file = File(App.app.filesDir, EncryptUtils.encryptMD5ToString(pdfUrl) + ".pdf")
        // The cached file is deleted first so that the first open has to download, whatever an
        // earlier run left there.
        file.delete()
        val viewer = "file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(file.absolutePath)

        val intent = TestViews.launched { PdfActivity.gotoActivity(it, PdfActivity.TYPE_REMOTE, pdfUrl, "巡检操作指南") }
        val first = Robolectric.buildActivity(PdfActivity::class.java, intent).setup().get()
        val web = shadowOf(first.findViewById<WebView>(R.id.web_view))
        TestHost.waitFor { web.lastLoadedUrl != null }
        assertEquals(viewer, web.lastLoadedUrl)
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().single()
        // By the time the viewer URL is loaded, the loading dialog must show 100 in the app's
        // progress text and must already be dismissed.
        assertEquals(String.format(App.app.getString(R.string.download_progress), 100), dialog.text)
        assertFalse(dialog.isShowing)
        // ISO-8859-1 maps each byte to one char, so the binary PDF reads without decoding errors
        // and the header check is exact.
        assertTrue(file.readText(Charsets.ISO_8859_1).startsWith("%PDF"))

        // a second open uses the stored file
        file.writeText("%PDF-kept")
        // The marker written over the file proves reuse: a second download would replace it. The
        // two-second limit also bounds how long reuse may take.
        val second = Robolectric.buildActivity(PdfActivity::class.java, intent).setup().get()
        TestHost.waitFor(2) { shadowOf(second.findViewById<WebView>(R.id.web_view)).lastLoadedUrl == viewer }
        assertEquals("%PDF-kept", file.readText())

        // the viewer and pdf.js are in the assets
        assertTrue(App.app.assets.open("pdfjs/web/viewer.html").reader().readText().contains("../build/pdf.min.js"))
        assertTrue(App.app.assets.list("pdfjs/build")!!.toList().containsAll(listOf("pdf.min.js", "pdf.worker.min.js")))

        // a download cut off in the middle leaves no file that a later open would take as downloaded
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            thread { server.accept().use { it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n%PDF-cut".toByteArray()) } }
            // The one-shot loopback server promises 4096 bytes, sends only the eight of %PDF-cut
            // and closes, so the download ends early. The toast marks the failure, and after it no
            // cache file for this URL may exist.
            val cutUrl = "http://127.0.0.1:${server.localPort}/cut.pdf"
            Robolectric.buildActivity(PdfActivity::class.java,
                TestViews.launched { PdfActivity.gotoActivity(it, PdfActivity.TYPE_REMOTE, cutUrl, "cut") }).setup()
            TestHost.waitFor { ShadowToast.getLatestToast() != null }
            assertFalse(File(App.app.filesDir, EncryptUtils.encryptMD5ToString(cutUrl) + ".pdf").exists())
        }
    }
}
