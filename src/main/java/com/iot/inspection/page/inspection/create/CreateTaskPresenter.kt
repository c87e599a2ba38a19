/*
 * Loads the check items and inspection points a new task can be built from, publishes each list
 * through its LiveData, and submits the finished task. Each request is added to disposes. A
 * response whose success flag is false shows its info text as a short toast and changes nothing
 * else. Only a successful createTask calls back into the view.
 */
package com.iot.inspection.page.inspection.create

import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.iot.inspection.App
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.api.MapApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import com.iot.inspection.page.inspection.InspectionItemModel
import com.iot.inspection.page.map.InspectionPointModel

import io.reactivex.rxkotlin.plusAssign

class CreateTaskPresenter(activity: CreateTaskActivity) : BasePresenter<CreateTaskActivity>(activity) {

    /**
     * Holds the latest check item list from checkList and stays unset until the first successful
     * response.
     */
    val inspectionItemsLiveData = MutableLiveData<List<InspectionItemModel>>()

    /**
     * Holds the inspection points returned by mapMarkers; a failed response leaves the previous
     * value in place.
     */
    val inspectionPointsLiveData = MutableLiveData<List<InspectionPointModel>>()

    /**
     * 巡检项目列表
     */
    fun inspectionItemList() {
        // Unlike the other two requests, normalError is applied before normalScheduler here.
        disposes += InspectionApi.checkList()
            .normalError()
            .normalScheduler()
            .subscribe {
                if (it.success) {
                    inspectionItemsLiveData.value = it.data
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * 巡检点列表
     */
    fun inspectionPoints() {
        disposes += MapApi.mapMarkers()
            .normalScheduler()
            .normalError()
            .subscribe {
                if (it.success) {
                    inspectionPointsLiveData.value = it.data
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * 创建任务
     */
    fun createTask(
        name: String, remark: String, safe: Boolean,
        startTime: String, endTime: String,
        item: InspectionPointModel,
        selectItem: List<InspectionItemModel>
    ) {
        // Only the point's patrolPointID and the patrolCheckItemID of each selected item are sent,
        // in selection order; an empty selection sends an empty ID list.
        disposes += InspectionApi.createTask(
            name,
            remark,
            safe,
            startTime,
            endTime,
            item.patrolPointID,
            selectItem.map { it.patrolCheckItemID })
            .normalScheduler()
            .normalError()
            .subscribe {
                if (it.success) {
                    view?.createSuccess()
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            }
    }

}
