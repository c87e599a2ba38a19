/*
 * Loads inspection tasks for a given state, one page at a time, for TaskPlanActivity. loadTask
 * restarts from the first page and passes rows to loadSuccess. loadMoreTask continues from the
 * stored page and passes rows to loadMoreTaskSuccess. Both share retrieveData, which requests the
 * current page and, on failure, toasts the server message and calls loadError.
 */
package com.iot.inspection.page.taskplan

import android.widget.Toast
import com.iot.inspection.config.PageConstants
import com.iot.inspection.App
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import io.reactivex.rxkotlin.plusAssign

class TaskPlanPresenter(taskPlanActivity: TaskPlanActivity): BasePresenter<TaskPlanActivity>(taskPlanActivity) {

    /**
     * Next page to request, shared by both load paths.
     */
    private var currentPage = PageConstants.INIT_PAGE

    fun loadTask(state: Int) {
        currentPage = PageConstants.INIT_PAGE
        retrieveData(state) {
            view?.loadSuccess(it)
        }
    }

    fun loadMoreTask(state : Int) {
        retrieveData(state) {
            view?.loadMoreTaskSuccess(it)
        }
    }

    private inline fun retrieveData(state: Int, crossinline onSuccess: (datas: List<InspectionTaskModel>) -> Unit) {
        disposes += InspectionApi
            .checkTask(state, currentPage)
            .normalScheduler()
            .normalError()
            .subscribe { it ->
                if (it.success) {
                    // The counter advances only after a success, so after a failure the next
                    // loadMoreTask asks for the same page again.
                    currentPage++
                    onSuccess(it.data!!)
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                    view.loadError()
                }
            }
    }

}
