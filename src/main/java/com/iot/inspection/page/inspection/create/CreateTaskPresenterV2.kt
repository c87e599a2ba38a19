/*
 * Fetches the inspection routes a V2 task can follow and submits a task built on one chosen route.
 * The route list is published through inspectionRouteLiveData only when the response reports
 * success; otherwise its info message is shown as a toast. createTask sends the route's routeID
 * plus the type of each selected facility item, and notifies the view only on success.
 */
package com.iot.inspection.page.inspection.create

import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.iot.inspection.App
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.entity.LineModel
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler

import io.reactivex.rxkotlin.plusAssign

class CreateTaskPresenterV2(activity: CreateTaskActivityV2) : BasePresenter<CreateTaskActivityV2>(activity) {

    /**
     * Left untouched when the route request fails, so observers keep the last good list.
     */
    val inspectionRouteLiveData = MutableLiveData<List<LineModel>>()

    /**
     * 巡检路线
     */
    fun inspectionRoutes() {
        disposes += InspectionApi.inspectionRoute()
            .normalError()
            .normalScheduler()
            .subscribe {
                if (it.success) {
                    inspectionRouteLiveData.value = it.data
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * 创建任务
     */
    fun createTask(name: String, remark: String, safe: Boolean,
                   startTime: String, endTime: String,
                   route: LineModel,
                   selectItem: List<CreateTaskActivityV2.FacilityItem>) {

        disposes += InspectionApi.createTaskV2(
            name,
            remark,
            safe,
            startTime,
            endTime,
            route.routeID,
            selectItem.map { it.type }
        )
            .normalScheduler()
            .normalError()
            .subscribe {
                if (it.success) {
                    view.createSuccess()
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            }
    }
}
