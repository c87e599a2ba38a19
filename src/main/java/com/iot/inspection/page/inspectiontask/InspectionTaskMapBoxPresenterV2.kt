/*
 * Presenter for InspectionTaskMapBoxActivityV2 that loads the task's route or point location,
 * starts the task, fetches the task's problems and loads check items by facility type. Each call
 * subscribes through normalScheduler and normalError and stores its subscription in disposes. On
 * success it passes the response data to the activity; when success is false it shows the server's
 * info text as a short toast instead.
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

class InspectionTaskMapBoxPresenterV2(inspectionTaskActivity: InspectionTaskMapBoxActivityV2) :
    BasePresenter<InspectionTaskMapBoxActivityV2>(inspectionTaskActivity) {

    /**
     * Requests the route detail when routeID is set, otherwise the point detail when pointID is
     * set. If both are null, no request is made and loadLocalSuccess is never called.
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

    /**
     * Subscribes with an empty consumer, so the request still runs and its subscription is still
     * tracked in disposes.
     */
    fun taskProblems(ticketNo: String) {
        // The result is not used
        disposes += InspectionApi.taskProblems(ticketNo)
            .normalScheduler()
            .normalError()
            .subscribe { }
    }

    fun startInspection(ticketNo: String) {
        disposes += InspectionApi.startTask(ticketNo)
            .normalScheduler()
            .normalError()
            .subscribe { data ->
                if (data.success) {
                    // The safe call skips the success callback when no view is attached.
                    view?.startInspectionSuccess()
                } else {
                    Toast.makeText(App.app.applicationContext, data.info, Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Loads check items by a facility type code rather than by ticket, and passes the returned
     * list to loadCheckItemSuccess.
     */
    fun loadCheckItem(type: Int) {
        disposes += InspectionApi.checkItemFromFacility(type)
            .normalScheduler()
            .normalError()
            .subscribe { data ->
                if (data.success) {
                    view!!.loadCheckItemSuccess(data.data)
                } else {
                    Toast.makeText(App.app.applicationContext, data.info, Toast.LENGTH_SHORT).show()
                }
            }
    }

}
