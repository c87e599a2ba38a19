/*
 * Turns screen actions for one inspection task into server requests and reports the results back
 * to InspectionTaskActivity. Each call subscribes to an InspectionApi or MapApi request, adds the
 * subscription to disposes, and on a successful wrapper passes its data to a view callback. A
 * failed wrapper shows its info text as a short toast instead.
 */
package com.iot.inspection.page.inspectiontask

import android.widget.Toast
import com.iot.inspection.App
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.api.MapApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class InspectionTaskPresenter(inspectionTaskActivity: InspectionTaskActivity) :
    BasePresenter<InspectionTaskActivity>(inspectionTaskActivity) {

    /**
     * Check items are fetched by ticket number, not by ticket ID.
     */
    fun loadCheckItems(ticketNo: String) {
        disposes += InspectionApi.taskCheckItems(ticketNo).normalScheduler().normalError()
            .subscribe { t: RetWrapper<List<CheckItemModel>> ->
                if (t.success) view.loadCheckItemsSuccess(t.data)
                else Toast.makeText(App.app.applicationContext, t.info, Toast.LENGTH_SHORT).show()
            }
    }

    fun loadLocation(data: InspectionTaskModel) {
        Timber.d("loadLocation  ${Thread.currentThread().name}")
        // routeID wins when both IDs are set; if neither is set, no request is made and the view
        // receives nothing.
        if (data.routeID != null) {
            // 获取路线详情
            disposes += MapApi.mapRouteDetail(data.routeID).normalError().normalScheduler()
                .subscribe { t: RetWrapper<List<ResourceModel>> ->
                    if (t.success) view.loadLocalSuccess(t.data)
                    else Toast.makeText(App.app.applicationContext, t.info, Toast.LENGTH_SHORT).show()
                }
        } else if (data.pointID != null) {
            // 获取设施点详情
            disposes += MapApi.mapPointDetail(data.pointID).normalError().normalScheduler()
                .subscribe { t: RetWrapper<List<ResourceModel>> ->
                    if (t.success) view.loadLocalSuccess(t.data)
                    else Toast.makeText(App.app.applicationContext, t.info, Toast.LENGTH_SHORT).show()
                }
        }
    }

    /**
     * Only this callback uses ?. on view, so a null view here skips startInspectionSuccess.
     */
    fun startInspection(ticketNo: String) {
        disposes += InspectionApi.startTask(ticketNo).normalScheduler().normalError()
            .subscribe { t: RetWrapper<Any> ->
                if (t.success) view?.startInspectionSuccess()
                else Toast.makeText(App.app.applicationContext, t.info, Toast.LENGTH_SHORT).show()
            }
    }
}
