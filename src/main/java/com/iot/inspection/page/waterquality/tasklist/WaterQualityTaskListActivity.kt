/*
 * Lists water quality tasks for the tab that is selected. Selecting a tab, pulling to refresh,
 * loading more and each WaterQualityReportMessage on RxBus all call the presenter with that tab
 * position. The presenter answers through loadSuccess, loadError or loadMoreTaskSuccess, which end
 * the refresh state and replace the rows. Tapping a row checks app permissions first, then starts
 * the keep-live service and opens WaterQualityMapBoxActivity for that task.
 */
package com.iot.inspection.page.waterquality.tasklist

import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fondesa.recyclerviewdivider.DividerDecoration
import com.google.android.material.tabs.TabLayout
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.ext.Permission
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.WaterQualityReportMessage
import com.iot.inspection.page.waterquality.WaterQualityMapBoxActivity
import com.iot.inspection.page.waterquality.WaterQualityTaskModel
import com.iot.inspection.widget.ItemView

import kotlinx.android.synthetic.main.activity_task_plan.*

import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class WaterQualityTaskListActivity : BaseMVPActivity<WaterQualityTaskListPresenter>() {

    private val taskAdapter by lazy { WaterQualityTaskAdapter() }

    /**
     * Built when the activity is constructed and returned by getPresenter, so the same instance
     * serves the base class and every call in this activity.
     */
    private val presenter: WaterQualityTaskListPresenter = WaterQualityTaskListPresenter(this)

    override fun initViews(savedInstanceState: Bundle?) {
        setHeadTitle(App.app.getString(R.string.water_quality_task))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Only a newly selected tab reloads; reselecting or leaving a tab does nothing.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                presenter.loadTask(tabLayout.selectedTabPosition)
            }
        })

        val smartRefresh = sw;
        // With this set to false, load-more is turned off while the rows do not fill the list.
        smartRefresh.setEnableLoadMoreWhenContentNotFull(false)
        smartRefresh.setOnRefreshListener { presenter.loadTask(tabLayout.selectedTabPosition) }
        smartRefresh.setOnLoadMoreListener { presenter.loadMoreTask(tabLayout.selectedTabPosition) }

        rv_task.layoutManager = LinearLayoutManager(this)

        taskAdapter.setOnItemClickListener { _, _, position ->
            Timber.d("itemClick")
            // The map screen opens only inside the permission callback. The row is read from
            // taskAdapter.data by position when that callback runs.
            Permission.checkAppPermission(this@WaterQualityTaskListActivity) {
                App.app.startKeepLive()
                WaterQualityMapBoxActivity.start(this, taskAdapter.data[position])
            }
        }
        taskAdapter.setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                R.id.img_inspection -> {
                }
            }
        }
        rv_task.adapter = taskAdapter
        val lineDecoration =
            DividerDecoration.builder(this)
                .color(ContextCompat.getColor(App.app, R.color.lineColor))
                .size(1, 1)
                .build()
        lineDecoration.addTo(rv_task)

        // The subscription goes into disposes, so it is released along with the activity's other
        // subscriptions.
        disposes += RxBus.register<WaterQualityReportMessage>().subscribe { presenter.loadTask(tabLayout.selectedTabPosition) }
        // Loads the tab that is selected at startup.
        presenter.loadTask(tabLayout.selectedTabPosition)
    }

    /**
     * Ends only the refresh state. A null list keeps the rows already shown.
     */
    fun loadSuccess(data: List<WaterQualityTaskModel>?) {
        sw.finishRefresh()
        if (null != data) {
            taskAdapter.setNewData(data)
        }
    }

    fun loadError() {
        sw.finishRefresh()
        // Passing false marks the load-more attempt as failed.
        sw.finishLoadMore(false)
    }

    fun loadMoreTaskSuccess(list: List<WaterQualityTaskModel>?) {
        sw.finishRefresh()
        sw.finishLoadMore()
        // The list is not paged: the reply is the whole list, so it replaces the rows. A null list
        // keeps the rows already shown.
        if (null != list) {
            taskAdapter.setNewData(list)
        }
    }

    override fun getPresenter(): WaterQualityTaskListPresenter {
        return presenter
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_task_plan
    }


    class WaterQualityTaskAdapter :
        BaseQuickAdapter<WaterQualityTaskModel, BaseViewHolder>(R.layout.item_water_quality_task) {

        /**
         * Shows a fixed type label and the planned time range formatted through
         * R.string.time_range. A null remark shows as empty text.
         */
        override fun convert(helper: BaseViewHolder, item: WaterQualityTaskModel?) {
            item?.let {
                helper.setText(R.id.tv_type, "水质检测")
                    .setText(
                        R.id.tv_time,
                        String.format(
                            App.app.getString(R.string.time_range),
                            item.planStartTime,
                            item.planEndTime
                        )
                    )
                    .addOnClickListener(R.id.img_inspection)
                helper.getView<ItemView>(R.id.iv_task_name).setSecondText(item.ticketName)
                helper.getView<ItemView>(R.id.iv_task_content).setSecondText(item.remark ?: "")
            }
        }
    }
}
