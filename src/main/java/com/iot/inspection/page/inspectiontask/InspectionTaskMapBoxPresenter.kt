/*
 * Presenter for InspectionTaskMapBoxActivity that sends network requests for a ticket's check
 * items, for the task's route or point location, and for starting the task. Successful results go
 * back to the activity. Each request runs through the normalScheduler and normalError extensions,
 * and its subscription is added to the inherited disposes container. When a response's success
 * flag is false, the server's info text is shown as a short toast on the application context, and
 * the view is not called.
 */
package com.iot.inspection.page.inspectiontask

import android.widget.Toast
import com.iot.inspection.App
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.api.MapApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class InspectionTaskMapBoxPresenter(inspectionTaskActivity: InspectionTaskMapBoxActivity) :
    BasePresenter<InspectionTaskMapBoxActivity>(inspectionTaskActivity) {

    fun loadCheckItems(ticketNo: String) {
        disposes += InspectionApi.taskCheckItems(ticketNo)
            .normalScheduler()
            .normalError()
            .subscribe { data ->
                if (data.success) {
                    view!!.loadCheckItemsSuccess(data.data)
                } else {
                    Toast.makeText(App.app.applicationContext, data.info, Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Picks one request: a non-null routeID wins, so a task with both IDs loads only its route.
     * With both IDs null, nothing is requested and the view gets no callback.
     */
    fun loadLocation(data: InspectionTaskModel) {
        Timber.d("loadLocation  ${Thread.currentThread().name}")
        if (data.routeID != null) {
            disposes += MapApi.mapRouteDetail(data.routeID)
                .normalError()
                .normalScheduler()
                .subscribe {
                    if (it.success) {
                        view!!.loadLocalSuccess(it.data)
                    } else {
                        Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
        } else if (data.pointID != null) {
            disposes += MapApi.mapPointDetail(data.pointID)
                .normalError()
                .normalScheduler()
                .subscribe {
                    if (it.success) {
                        view!!.loadLocalSuccess(it.data)
                    } else {
                        Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
        }
    }

    fun startInspection(ticketNo: String) {
        disposes += InspectionApi.startTask(ticketNo)
            .normalScheduler()
            .normalError()
            .subscribe { data ->
                if (data.success) {
                    // Uses a safe call, so the callback is skipped if no view is attached when the
                    // response arrives.
                    view?.startInspectionSuccess()
                } else {
                    Toast.makeText(App.app.applicationContext, data.info, Toast.LENGTH_SHORT).show()
                }
            }
    }

}
