/*
 * Lists operation documents loaded through DocPresenter and opens the one the user taps. initViews
 * sets the title, attaches DocAdapter, registers the click and pull-to-refresh handlers and starts
 * the first load. The presenter reports back through loadDocSuccess or loadDocFailed, and both
 * stop the refresh spinner. A document whose URL ends in ".pdf" opens remotely in PdfActivity; any
 * other document opens as a one-image list in ImageActivity.
 */
package com.iot.inspection.page.doc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.page.common.img.ImageActivity
import com.iot.inspection.page.common.pdf.PdfActivity

/**
 * 操作文档页面
 */
class DocActivity : BaseMVPActivity<DocPresenter>() {

    private val docAdapter: DocAdapter by lazy { DocAdapter() }

    override fun initViews(savedInstanceState: Bundle?) {
        setHeadTitle(App.app.getString(R.string.doc_title))
        with(findViewById<RecyclerView>(R.id.rv_doc)) {
            layoutManager = LinearLayoutManager(this@DocActivity)
            docAdapter.apply {
                setOnItemClickListener { adapter, _, position ->
                    val doc = adapter.data[position] as DocModel
                    if (doc.isPDF())
                        // The check is case sensitive. For example, "x/manual.pdf" opens here,
                        // while "x/manual.PDF" falls through to ImageActivity.
                        PdfActivity.gotoActivity(this@DocActivity, PdfActivity.TYPE_REMOTE, doc.fileURL, doc.fileTitle)
                    else ImageActivity.start(this@DocActivity, arrayListOf<String>(doc.fileURL))
                }
            }
            adapter = docAdapter
            // Pull-to-refresh runs the same load as the first open. The spinner is stopped by
            // loadDocSuccess or loadDocFailed.
            this@DocActivity.findViewById<SwipeRefreshLayout>(R.id.sw).setOnRefreshListener { presenter.loadDoc() }
            // This is the initial load when the page opens.
            presenter.loadDoc()
        }

    }

    fun loadDocSuccess(data: List<DocModel>?) {
        findViewById<SwipeRefreshLayout>(R.id.sw).isRefreshing = false
        // Replaces the whole list rather than appending, so repeated refreshes do not duplicate
        // rows.
        docAdapter.setNewData(data)
    }

    /**
     * Only the spinner stops; rows from an earlier successful load stay on screen.
     */
    fun loadDocFailed() {
        findViewById<SwipeRefreshLayout>(R.id.sw).isRefreshing = false
    }

    /**
     * Created when the activity is constructed, so it already exists when initViews calls loadDoc.
     */
    private val presenter = DocPresenter(this)

    override fun getPresenter() = presenter

    override fun getLayoutRes(): Int = R.layout.activity_doc

    class DocAdapter : BaseQuickAdapter<DocModel, BaseViewHolder>(R.layout.item_doc) {
        /**
         * The item parameter is nullable, and a null item binds nothing.
         */
        override fun convert(helper: BaseViewHolder, item: DocModel?) {
            item?.let {
                // The icon follows the same isPDF rule as the tap handler, so a PDF icon always
                // opens PdfActivity.
                helper.setText(R.id.tv_doc_title, it.fileTitle)
                        .setText(R.id.tv_doc_time, it.updateTime)
                        .setImageResource(
                                R.id.img_type, (if (it.isPDF()) R.mipmap.pdf else R.drawable.ic_picture)
                        )
            }
        }
    }

    companion object {

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, DocActivity::class.java)
            context.startActivity(intent)
        }
    }
}
