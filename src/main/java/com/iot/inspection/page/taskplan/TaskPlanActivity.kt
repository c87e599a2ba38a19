/*
 * Shows a paged, pull-to-refresh list of inspection tasks split across tabs, where the selected
 * tab position is the only query passed to the presenter. The presenter answers through
 * loadSuccess, loadMoreTaskSuccess or loadError, which replace, extend or settle the adapter's
 * data and stop the refresh indicators. Two RxBus subscriptions keep the list current: a
 * task-created message reloads the list, and a state-change message patches one row in place by
 * ticket number. Tapping a row branches on its task state to open either the map inspection screen
 * or the record screen.
 */
package com.iot.inspection.page.taskplan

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
import com.iot.inspection.ext.TaskCreateMessage
import com.iot.inspection.ext.TaskStateRefreshMessage
import com.iot.inspection.page.inspection.create.CreateTaskActivityV2
import com.iot.inspection.page.inspectionrecord.InspectionRecordMapBoxActivityV2
import com.iot.inspection.page.inspectiontask.InspectionTaskMapBoxActivityV2
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.page.inspectiontask.InspectionTaskType
import com.iot.inspection.page.inspectiontask.TaskState
import com.iot.inspection.widget.ItemView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_task_plan.*
import timber.log.Timber

class TaskPlanActivity : BaseMVPActivity<TaskPlanPresenter>() {

    /**
     * Created on first use in initViews, so it exists before the presenter can deliver data.
     */
    private val taskAdapter: TaskAdapter by lazy { TaskAdapter() }

    /**
     * Built with this activity at field initialisation, and getPresenter hands back this same
     * instance each time.
     */
    private val presenter = TaskPlanPresenter(this)

    override fun getPresenter(): TaskPlanPresenter {
        return presenter
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_task_plan
    }

    override fun initViews(savedInstanceState: Bundle?) {

        setHeadTitle(App.app.getString(R.string.task_plan_title))

        // baseHeader may be null, in which case the add button is never configured.
        baseHeader?.run {
            isRightShow = true
            rightDrawable = R.mipmap.add
            setRightClickListener {
                // 设置标题栏右侧按钮的事件
                CreateTaskActivityV2.start(this@TaskPlanActivity)
            }
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Reads selectedTabPosition rather than the tab argument; reselecting the current tab
            // does not reload, since onTabReselected is empty.
            override fun onTabSelected(tab: TabLayout.Tab?) {

                //计划任务分类Tab进行切换
                presenter.loadTask(tabLayout.selectedTabPosition)
            }

        })

        // Subscriptions are kept in disposes together with the later one.
        disposes += RxBus.bus.ofType(TaskCreateMessage::class.java)
                .doOnError {
                    it.printStackTrace()
                }
                .subscribe(object : Consumer<TaskCreateMessage> {
                    override fun accept(message: TaskCreateMessage) {
                        // 新建任务后只刷新第一个Tab
                        if (tabLayout.selectedTabPosition == 0) {
                            presenter.loadTask(tabLayout.selectedTabPosition)
                        }
                    }
                })

        disposes += RxBus.bus.ofType(TaskStateRefreshMessage::class.java)
                .doOnError {
                    it.printStackTrace()
                }
                .subscribe(object : Consumer<TaskStateRefreshMessage> {
                    override fun accept(message: TaskStateRefreshMessage) {
                        // Linear search on ticketNo that updates only the first match; a ticket
                        // not in the loaded pages gives -1 and the message is ignored.
                        val index = taskAdapter.data.indexOfFirst { it.ticketNo == message.ticketNo }
                        if (index > -1) {
                            // The state is changed in place, and that changes which screen the
                            // click handler opens for this row.
                            taskAdapter.data[index].state = message.state
                            taskAdapter.notifyItemChanged(index)
                        }
                    }
                })

        // Stops a short list that does not fill the screen from starting a load-more request.
        sw.setEnableLoadMoreWhenContentNotFull(false)

        sw.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Pull-to-refresh reloads the current tab, and the result replaces the list in
                // loadSuccess.
                presenter.loadTask(tabLayout.selectedTabPosition)
            }
        })

        sw.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Load-more asks for the next data of the current tab, which loadMoreTaskSuccess
                // appends.
                presenter.loadMoreTask(tabLayout.getSelectedTabPosition())
            }
        })

        rv_task.layoutManager = LinearLayoutManager(this)

        taskAdapter.run {
            // position indexes the adapter's current data; rows whose state matches neither branch
            // below do nothing when tapped.
            onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->

                Timber.d("itemClick")

                // 根据任务状态决定打开巡检界面还是巡检记录界面
                when (data[position].state) {
                    TaskState.STATE_WAIT, TaskState.STATE_WORKING -> {
                        //开始或继续巡检
                        Permission.checkAppPermission(this@TaskPlanActivity) {
                            App.app.startKeepLive()
                            val taskModel = data[position]
                            InspectionTaskMapBoxActivityV2.gotoActivity(this@TaskPlanActivity, taskModel)
                        }
                    }

                    TaskState.STATE_COMPLETE -> {
                        //已完成
                        InspectionRecordMapBoxActivityV2.start(this@TaskPlanActivity, data[position].ticketNo)
                    }
                }
            }

            onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, _ ->
                view.id
            }
        }

        rv_task.setAdapter(taskAdapter)

        val dividerDecoration = DividerDecoration.builder(this)
                .color(ContextCompat.getColor(App.app, R.color.lineColor))
                .size(1, 1)
                .build()

        dividerDecoration.addTo(rv_task)

        // Initial load for whichever tab is selected by default, after all listeners are in place.
        presenter.loadTask(tabLayout.selectedTabPosition)
    }


    /**
     * A null list only ends the refresh animation and leaves the old rows showing; otherwise the
     * rows are replaced and the adapter's own load-more is disabled when they do not fill rv_task.
     */
    fun loadSuccess(data: List<InspectionTaskModel>?) {
        sw.finishRefresh()
        data?.run {
            taskAdapter.setNewData(this)
            taskAdapter.disableLoadMoreIfNotFullPage(rv_task)
        }
    }

    /**
     * Both indicators are finished because the failed request may have been either a refresh or a
     * load-more, and the adapter's load-more is marked failed.
     */
    fun loadError() {
        sw.finishRefresh()
        sw.finishLoadMore()
        taskAdapter.loadMoreFail()
    }

    //加载更多
    fun loadMoreTaskSuccess(list: List<InspectionTaskModel>) {
        // New items are appended after the existing rows rather than replacing them.
        taskAdapter.loadMoreComplete()
        sw.finishRefresh()
        sw.finishLoadMore()
        taskAdapter.addData(list)
    }


    class TaskAdapter : BaseQuickAdapter<InspectionTaskModel, BaseViewHolder>(R.layout.item_task) {

        /**
         * A null item leaves the row unbound; img_inspection clicks go to
         * onItemChildClickListener, and a null remark is shown as empty text.
         */
        override fun convert(helper: BaseViewHolder, item: InspectionTaskModel?) {
            item?.run {
                helper.setText(R.id.tv_type, InspectionTaskType.toDesc(this.ticketType))
                        .setText(R.id.tv_time_status, String.format(App.app.getString(R.string.time_range), this.planStartTime, this.planEndTime))
                        .addOnClickListener(R.id.img_inspection)

                helper.getView<ItemView>(R.id.tv_task_code).setSecondText(this.ticketTitle)
                helper.getView<ItemView>(R.id.iv_task_content).setSecondText(this.remark ?: "")
            }
        }
    }
}
