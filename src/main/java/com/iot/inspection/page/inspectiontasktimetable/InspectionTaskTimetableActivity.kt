/*
 * Shows inspection tasks in a vertical list, with a presenter built from the activity itself.
 * initViews binds the RecyclerView to a quick adapter that renders TaskModel rows. It also
 * registers handlers for the more-tasks link, for row taps and for taps on the two icons inside
 * each row.
 */
package com.iot.inspection.page.inspectiontasktimetable

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.page.taskplan.TaskModel

class InspectionTaskTimetableActivity : BaseMVPActivity<InspectionTaskTimetablePresenter>() {
    override fun getLayoutRes() = R.layout.activity_inspection_task_time_table

    /**
     * Holds the one presenter instance that getPresenter returns, built with this activity as its
     * view.
     */
    private val presenter = InspectionTaskTimetablePresenter(this)

    /**
     * Created on first use, which is when initViews attaches handlers to it.
     */
    private val taskAdapter by lazy { InspectionTaskAdapter() }

    override fun getPresenter(): InspectionTaskTimetablePresenter {
        return presenter
    }

    override fun initViews(savedInstanceState: Bundle?) {
        var rvTask = findViewById<RecyclerView>(R.id.rv_task)
        rvTask.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)

        var tvMore = findViewById<TextView>(R.id.tv_more)
        tvMore.setOnClickListener {
            //todo 更多任务
        }
        taskAdapter.setOnItemClickListener { adapter, view, position ->
            //todo 查看任务计划
        }

        // Child clicks fire only for the views registered with addOnClickListener in convert, here
        // img_more and img_local, so the when branches on those two ids.
        taskAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.img_more -> {
                    //todo 查看任务计划
                }
                R.id.img_local -> {
                    //todo 查看位置
                }
            }
        }
        rvTask.adapter = taskAdapter
    }

    class InspectionTaskAdapter : BaseQuickAdapter<TaskModel, BaseViewHolder>(R.layout.item_inspection_task) {
        /**
         * A null item leaves the row's views untouched. Otherwise the task type is set to an empty
         * string, and a null plan time or location shows as empty text.
         */
        override fun convert(helper: BaseViewHolder, item: TaskModel?) {
            item?.let {
                helper.apply {
                    setText(R.id.tv_task_type, "")
                    setText(R.id.tv_task_time, item.planTime ?: "")
                    setText(R.id.tv_task_local, item.planLocal ?: "")
                    addOnClickListener(R.id.img_more)
                    addOnClickListener(R.id.img_local)

                }
            }
        }
    }

}
