/*
 * Fetches one inspection task's detail for the record screen and hands the first returned task to
 * the view. The request goes through normalError and normalScheduler, and its subscription is kept
 * in the presenter's disposes. A failed wrapper's info is shown in a short Toast.
 */
package com.iot.inspection.page.inspectionrecord

import android.widget.Toast

import com.iot.inspection.App
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import com.iot.inspection.page.inspectiontask.InspectionTaskModel

import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign

class InspectionRecordPresenter(inspectionRecordActivity: InspectionRecordActivity) :
    BasePresenter<InspectionRecordActivity>(inspectionRecordActivity) {

    fun loadTask(ticketNo: String) {
        disposes += InspectionApi.taskDetail(ticketNo)
            .normalError()
            .normalScheduler()
            .subscribe(Consumer { it: RetWrapper<List<InspectionTaskModel>> ->
                if (it.success) {
                    // An empty or null data list is treated as nothing to show, with no view call
                    // and no Toast.
                    if (!it.data.isNullOrEmpty()) {
                        view?.initTask(it.data!![0])
                    }
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }

}
