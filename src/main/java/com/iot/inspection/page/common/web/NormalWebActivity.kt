/*
 * Screen that opens one web page: start() packs the url and the title into the Intent, and
 * initView reads them back, sets the title bar and loads the url into the layout's WebView.
 */
package com.iot.inspection.page.common.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.iot.inspection.R
import com.iot.inspection.base.BaseActivity

/**
 * 网页: shows the page at the url under the given title.
 */
class NormalWebActivity : BaseActivity() {

    companion object {
        private const val KEY_URL = "KEY_URL"
        private const val KEY_TITLE = "KEY_TITLE"

        @JvmStatic
        fun start(context: Context, url: String, title: String?) {
            context.startActivity(
                Intent(context, NormalWebActivity::class.java)
                    .putExtra(KEY_URL, url)
                    .putExtra(KEY_TITLE, title)
            )
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        // A missing title extra gives an empty title rather than null.
        setHeadTitle(intent.getStringExtra(KEY_TITLE) ?: "")
        findViewById<WebView>(R.id.web_view).apply {
            settings.javaScriptEnabled = true
            // Links open inside this page instead of leaving the app.
            webViewClient = WebViewClient()
            loadUrl(intent.getStringExtra(KEY_URL) ?: "")
        }
    }
}
