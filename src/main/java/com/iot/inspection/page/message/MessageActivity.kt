/*
 * Lists notices on a pull-to-refresh screen and opens the detail page for a tapped item. initViews
 * sets up the list and the refresh gesture, then asks the presenter to load. The presenter calls
 * back loadListSuccess or loadListFailed, and both stop the refresh indicator. Item clicks index
 * into the notice list the adapter holds.
 */
package com.iot.inspection.page.message

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.page.main.message.NoticeModel
import com.iot.inspection.page.message.detail.MessageDetailActivity

class MessageActivity : BaseMVPActivity<MessagePresenter>() {

    private val msgAdapter: MsgAdapter by lazy { MsgAdapter() }
    private val presenter = MessagePresenter(this)

    override fun initViews(savedInstanceState: Bundle?) {
        setHeadTitle(App.app.getString(R.string.message_title))
        val rv = findViewById<RecyclerView>(R.id.rv_msg)
        rv.layoutManager = LinearLayoutManager(this)
        // The position indexes the adapter's current data, so a tapped row maps to the notice last
        // passed to setNewData.
        msgAdapter.setOnItemClickListener { _, _, position ->
            MessageDetailActivity.start(this, msgAdapter.data[position])
        }
        rv.adapter = msgAdapter
        findViewById<SwipeRefreshLayout>(R.id.sw).setOnRefreshListener {
            presenter.loadMsg()
        }
        // The first load runs when the screen opens, without turning the refresh indicator on;
        // later loads come from the swipe gesture.
        presenter.loadMsg()
    }

    fun loadListSuccess(data: List<NoticeModel>?) {
        findViewById<SwipeRefreshLayout>(R.id.sw).isRefreshing = false
        msgAdapter.setNewData(data)
    }

    fun loadListFailed() {
        findViewById<SwipeRefreshLayout>(R.id.sw).isRefreshing = false
    }

    override fun getPresenter(): MessagePresenter {
        return presenter
    }

    override fun getLayoutRes() = R.layout.activity_message

    class MsgAdapter : BaseQuickAdapter<NoticeModel, BaseViewHolder>(R.layout.item_message) {
        override fun convert(helper: BaseViewHolder, item: NoticeModel?) {
            // Null text fields are set to empty strings, clearing any value left over in a
            // recycled row.
            item?.apply {
                helper.setText(R.id.tv_title, noticeTitle ?: "")
                    .setText(R.id.tv_content, noticeContent ?: "")
                    .setText(R.id.tv_create_time, updateTime ?: "")
            }
        }
    }
}
