/*
 * Shows the notice list in a RecyclerView with pull-to-refresh and loads it through
 * TabMsgPresenter. onViewCreated wires up the adapter, item clicks, the divider and the refresh
 * listener. onResume and each swipe call presenter.loadMsg. loadListSuccess and loadListFailed are
 * the fragment's entry points for the result, and both stop the refresh spinner.
 */
package com.iot.inspection.page.main.message

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fondesa.recyclerviewdivider.DividerDecoration
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseFragment
import com.iot.inspection.page.message.detail.MessageDetailActivity

class TabMsgFragment : BaseFragment<TabMsgPresenter>() {
    /**
     * Created with the fragment, before any view exists, and given this fragment to call back
     * into.
     */
    private val presenter = TabMsgPresenter(this)

    override fun getPresenter() = presenter

    override fun getLayoutRes() = R.layout.fragment_tab_msg

    private val noticeAdapter: NoticeAdapter by lazy { NoticeAdapter() }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        with(requireView().findViewById<RecyclerView>(R.id.rv_msg)) {
            layoutManager = LinearLayoutManager(requireContext())
            noticeAdapter.apply {
                // Looks up the clicked item in the adapter's current data, so the position refers
                // to the list last given to setNewData.
                setOnItemClickListener { adapter, view, position ->
                    MessageDetailActivity.start(requireContext(), noticeAdapter.data[position])
                }
            }.let { adapter = it }
        }

        DividerDecoration.builder(requireContext())
            .color(ContextCompat.getColor(App.app, R.color.lineColor))
            .size(1, 1)
            .build().addTo(requireView().findViewById(R.id.rv_msg))

        requireView().findViewById<SwipeRefreshLayout>(R.id.sw).setOnRefreshListener {
            presenter.loadMsg()
        }
    }

    fun loadListSuccess(data: List<NoticeModel>?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.sw).isRefreshing = false
        // A null list leaves the old items on screen, while an empty list clears them.
        data?.let {
            noticeAdapter.setNewData(it)
        }
    }

    fun loadListFailed() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.sw).isRefreshing = false
    }

    class NoticeAdapter : BaseQuickAdapter<NoticeModel, BaseViewHolder>(R.layout.item_notice) {
        override fun convert(helper: BaseViewHolder, item: NoticeModel?) {
            item?.let {
                helper.setText(R.id.tv_title, it.noticeTitle)
                    .setText(R.id.tv_content, it.noticeContent)
                    .setText(R.id.tv_time, it.updateTime)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment resumes, not only on first display.
        presenter.loadMsg()
    }
}
