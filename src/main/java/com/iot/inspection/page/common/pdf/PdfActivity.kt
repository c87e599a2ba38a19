/*
 * Shows a PDF inside a WebView through the pdf.js viewer page bundled in the app's assets.
 * gotoActivity packs type, title and URL into the intent, and initViews configures the WebView,
 * then calls loadPdf. For a local file the viewer is pointed straight at the path; for a remote
 * one PdfPresenter fetches it into internal storage while a loading dialog shows. The presenter
 * answers through loadFileSuccess, loadProgress and loadFileFailure, each posting to the WebView
 * so dialog and view changes run on its thread.
 */
package com.iot.inspection.page.common.pdf

import android.content.Context
import android.content.Intent
import android.os.Build
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.widget.Toast
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.EncryptUtils
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.widget.HeaderView
import com.iot.inspection.widget.LoadingDialog
import java.io.File

class PdfActivity : BaseMVPActivity<PdfPresenter>() {
    companion object {
        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_TYPE = "KEY_TYPE"
        private const val KEY_URL = "KEY_URL"

        const val TYPE_LOCAL = 0
        const val TYPE_REMOTE = 1

        /**
         * Default when the intent has no type; loadPdf matches neither branch for it, so nothing
         * is loaded.
         */
        private const val TYPE_NULL = -1
        fun gotoActivity(context: Context, type: Int, url: String, title: String? = "") {
            context.startActivity(Intent(context, PdfActivity::class.java).apply {
                putExtra(KEY_TYPE, type)
                putExtra(KEY_TITLE, title)
                putExtra(KEY_URL, url)
            })
        }
    }

    private val loadingDialog by lazy { LoadingDialog(this, R.style.LoadingDialog) }
    private val type by lazy { intent.getIntExtra(KEY_TYPE, TYPE_NULL) }
    private val pdfTitle by lazy { intent.getStringExtra(KEY_TITLE) }
    private val url by lazy { intent.getStringExtra(KEY_URL) }
    /**
     * Built with this activity at construction; getPresenter returns this same instance.
     */
    private val pdfPresenter = PdfPresenter(this)

    override fun initViews(savedInstanceState: Bundle?) {
        BarUtils.setStatusBarLightMode(this, false)
        setShowBaseHeader(false)
        findViewById<HeaderView>(R.id.header).setBackClickListener { onBackPressed() }
        findViewById<HeaderView>(R.id.header).title = pdfTitle ?: ""
        // JavaScript is needed by the pdf.js viewer; file URL access lets the asset page read the
        // PDF file, while universal access from file URLs stays off.
        findViewById<WebView>(R.id.web_view).settings.run {
            javaScriptEnabled = true
            allowFileAccess = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                allowFileAccessFromFileURLs = true
                allowUniversalAccessFromFileURLs = false
            }
        }
        loadPdf()
    }

    private fun loadPdf() {
        when (type) {
            TYPE_LOCAL -> {
                // The path is URL-encoded so characters such as spaces or '&' cannot break the
                // viewer's file query parameter, e.g. "/a b.pdf" becomes "%2Fa%20b.pdf".
                findViewById<WebView>(R.id.web_view).loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=${Uri.encode(url)}")
            }
            TYPE_REMOTE -> {
                // Remote files are cached under filesDir, named by the MD5 of their URL
                val name = EncryptUtils.encryptMD5ToString(url)
                // Example: a URL whose MD5 is X maps to filesDir/X.pdf, so a second open of the
                // same URL finds the file and skips the download.
                val filePath = "${filesDir.absolutePath}${File.separator}$name.pdf"
                loadingDialog.show()
                // Throws if the intent carried no URL.
                getPresenter().loadFile(url!!, filePath)
            }
        }
    }


    fun loadFileSuccess(file: File) {
        // Posted because the presenter may call this from an io thread.
        findViewById<WebView>(R.id.web_view).post {
            loadingDialog.dismiss()
            findViewById<WebView>(R.id.web_view).loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=${Uri.encode(file.absolutePath)}")
        }
    }

    fun loadProgress(progress: Int) {
        findViewById<WebView>(R.id.web_view).post {
            // The progress value is formatted into the download_progress string resource and shown
            // on the dialog.
            loadingDialog.text = String.format(App.app.getString(R.string.download_progress), progress)
        }

    }

    fun loadFileFailure(message: String) {
        findViewById<WebView>(R.id.web_view).post {
            loadingDialog.dismiss()
            Toast.makeText(App.app.applicationContext, message, Toast.LENGTH_SHORT).show()
        }

    }

    override fun getPresenter(): PdfPresenter {
        return pdfPresenter
    }

    override fun getLayoutRes(): Int = R.layout.activity_pdf
}
