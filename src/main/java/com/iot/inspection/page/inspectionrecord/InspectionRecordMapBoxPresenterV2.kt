/*
 * Loads an inspection task's detail, its reported problems and a facility's check items for the
 * map-box record screen, and passes each result to the attached view. Each method starts an
 * InspectionApi request, runs it through the project's normalError and normalScheduler extensions,
 * and adds the subscription to the disposes collection inherited from BasePresenter. A successful
 * wrapper's data goes to the matching view callback. A failed one shows its info text in a short
 * Toast. The three requests do not depend on each other.
 */
package com.iot.inspection.page.inspectionrecord

import android.widget.Toast

import com.iot.inspection.App
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import com.iot.inspection.page.inspection.problems.TaskProblemModel
import com.iot.inspection.page.inspectiontask.FacilityCheckItemModel
import com.iot.inspection.page.inspectiontask.InspectionTaskModel

import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign

class InspectionRecordMapBoxPresenterV2(inspectionRecordActivity: InspectionRecordMapBoxActivityV2) :
    BasePresenter<InspectionRecordMapBoxActivityV2>(inspectionRecordActivity) {

    fun loadTask(ticketNo: String) {
        disposes += InspectionApi.taskDetail(ticketNo)
            .normalError()
            .normalScheduler()
            .subscribe(Consumer { wrapper: RetWrapper<List<InspectionTaskModel>> ->
                if (wrapper.success) {
                    // Only the first task in the list is used. A null or empty list leaves the
                    // view unchanged and shows no message.
                    if (!wrapper.data.isNullOrEmpty()) {
                        view?.initTask(wrapper.data!![0])
                    }
                } else {
                    // The Toast uses the application context, so the message does not depend on
                    // the view still being attached.
                    Toast.makeText(App.app.applicationContext, wrapper.info, Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }

    fun taskProblems(ticketNo: String) {
        disposes += InspectionApi.taskProblems(ticketNo)
            .normalScheduler()
            .normalError()
            .subscribe(Consumer { wrapper: RetWrapper<List<TaskProblemModel>> ->
                if (wrapper.success) {
                    view!!.loadProblemsSuccess(wrapper.data)
                } else {
                    Toast.makeText(App.app.applicationContext, wrapper.info, Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }

    /**
     * The type value is sent unchanged as the facility selector, and the whole returned list is
     * handed to the view.
     */
    fun loadCheckItem(type: Int) {
        disposes += InspectionApi.checkItemFromFacility(type)
            .normalScheduler()
            .normalError()
            .subscribe(Consumer { wrapper: RetWrapper<List<FacilityCheckItemModel>> ->
                if (wrapper.success) {
                    view!!.loadCheckItemSuccess(wrapper.data)
                } else {
                    Toast.makeText(App.app.applicationContext, wrapper.info, Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }

}
