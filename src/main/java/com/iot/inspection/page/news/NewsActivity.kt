/*
 * Lists news items and opens a tapped item's URL in NormalWebActivity, using the item's title.
 * initViews sets up the RecyclerView adapter and the pull-to-refresh control, then asks
 * NewsPresenter for the list. The presenter calls back either loadNewsSuccess or loadNewsFailed,
 * and both of these clear the refresh indicator.
 */
package com.iot.inspection.page.news

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.page.common.web.NormalWebActivity
import com.iot.inspection.page.main.message.NewsModel
import kotlinx.android.synthetic.main.activity_news.*

class NewsActivity : BaseMVPActivity<NewsPresenter>() {

    companion object{
        @JvmStatic
        fun start(context: Context){
            context.startActivity(Intent(context, NewsActivity::class.java))
        }
    }

    private val newsAdapter by lazy { NewsAdapter() }

    // Created eagerly with this activity as its view, so getPresenter returns the same instance
    // that initViews and the refresh listener use.
    private val presenter = NewsPresenter(this)

    override fun initViews(savedInstanceState: Bundle?) {
        setHeadTitle(App.app.getString(R.string.news_title))

        rv_news.let { rv_news ->
            rv_news.layoutManager = LinearLayoutManager(this)
            // position indexes the adapter's current data list, which setNewData replaces on each
            // successful load.
            newsAdapter.setOnItemClickListener { _, _, position ->
                newsAdapter.data[position].let{
                    NormalWebActivity.start(this, it.newsURL, it.newsTitle)
                }
            }
            rv_news.adapter = newsAdapter
        }

        sw.setOnRefreshListener {
            presenter.loadNews()
        }

        presenter.loadNews()
    }

    fun loadNewsSuccess(data: List<NewsModel>?) {
        sw.isRefreshing = false
        // Replaces the whole list instead of appending to it, so after a refresh only the latest
        // response is shown. The data, null or not, is passed straight to the adapter.
        newsAdapter.setNewData(data)
    }

    fun loadNewsFailed() {
        sw.isRefreshing = false
    }

    override fun getPresenter(): NewsPresenter {
        return presenter
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_news
    }


    class NewsAdapter: BaseQuickAdapter<NewsModel, BaseViewHolder>(R.layout.item_news) {
        override fun convert(helper: BaseViewHolder, item: NewsModel?) {
            item?.let {
                helper.setText(R.id.tv_title, it.newsTitle).setText(R.id.tv_update_time, it.updateTime)
            }
        }

    }

}
