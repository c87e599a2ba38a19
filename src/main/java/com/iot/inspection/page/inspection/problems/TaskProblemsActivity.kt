/*
 * Lists the problems of one inspection task and lets the user add a problem or complete the task.
 * The task comes in as a parcelable extra set by start. Each onResume asks the presenter for the
 * list, which comes back through loadProblemsSuccess. The header's right title asks the presenter
 * to complete the task, which comes back through completeTask.
 */
package com.iot.inspection.page.inspection.problems

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.fondesa.recyclerviewdivider.DividerDecoration
import com.iot.inspection.R
import com.iot.inspection.adapter.TaskProblemAdapter
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.page.inspection.problems.create.CreateProblemActivity
import com.iot.inspection.page.inspectiontask.InspectionTaskModel

import kotlinx.android.synthetic.main.activity_task_probleams.*

class TaskProblemsActivity: BaseMVPActivity<TaskProblemsPresenter>() {
    companion object {
        private const val TASK_KEY = "TASK_KEY"
        @JvmStatic
        fun start(context: Context, task: InspectionTaskModel) {
            val intent = Intent(context, TaskProblemsActivity::class.java)
                .putExtra(TASK_KEY, task)
            context.startActivity(intent)
        }
    }

    private val problemAdapter: TaskProblemAdapter by lazy {
        TaskProblemAdapter()
    }

    private val task: InspectionTaskModel by lazy {
        // Read on first use; the !! throws if the activity was opened without the extra, so open
        // it through start.
        intent.getParcelableExtra<InspectionTaskModel>(TASK_KEY)!!
    }

    // Built when the activity is constructed rather than lazily, so getPresenter returns the same
    // instance from the start.
    private val presenter: TaskProblemsPresenter = run {
        TaskProblemsPresenter(this)
    }

    override fun getPresenter() = presenter

    override fun getLayoutRes() = R.layout.activity_task_probleams

    override fun initViews(savedInstanceState: Bundle?) {
        setShowBaseHeader(false)
        headerView.setBackClickListener { this.onBackPressed() }
        headerView.setRightTitleClickListener {
            presenter.completeTask(task.ticketNo)
        }

        tv_add.setOnClickListener {
            CreateProblemActivity.start(this, task)
        }

        rv_problem.layoutManager = LinearLayoutManager(this)
        rv_problem.adapter = problemAdapter
        DividerDecoration.builder(this)
            .asSpace()
            .size(15, 1)
            .build()
            .addTo(rv_problem)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so problems added in CreateProblemActivity show up when the user
        // comes back.
        presenter.taskProblems(task.ticketNo)
    }

    fun loadProblemsSuccess(data: List<TaskProblemModel>?) {
        // A null or empty result leaves the previous list on screen rather than clearing it.
        if (!data.isNullOrEmpty()) {
            problemAdapter.setNewData(data)
        }
    }

    fun completeTask() {
        // Called by the presenter only after the server accepts completion.
        onBackPressed()
    }
}
