/*
 * Drives the task-problems screen by fetching the problem list and submitting task completion.
 * Results go back to the activity, and a failed response shows the server's info text as a toast.
 * Completion reads the task's locally stored record and derives elapsed time and walked distance
 * from it. Only when the server accepts does it remove the stored task and broadcast
 * TaskCompleteMessage.
 */
package com.iot.inspection.page.inspection.problems

import android.widget.Toast

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.iot.inspection.App
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.config.TaskStore
import com.iot.inspection.db.DataBase
import com.iot.inspection.db.LocalEntity
import com.iot.inspection.db.TaskLocalEntity
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.TaskCompleteMessage
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler

import io.reactivex.rxkotlin.plusAssign

class TaskProblemsPresenter(activity: TaskProblemsActivity): BasePresenter<TaskProblemsActivity>(activity) {

    fun taskProblems(ticketNo: String) {
        disposes += InspectionApi
            .taskProblems(ticketNo)
            .normalScheduler()
            .normalError()
            .subscribe {
                if (it.success) {
                    view.loadProblemsSuccess(it.data)
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            }
    }

    fun completeTask(ticketNo: String) {
        // If no local record exists for ticketNo, nothing is sent and the screen gives no
        // feedback.
        val taskLocalEntity = DataBase.db.localDao()?.queryTask(ticketNo)
        taskLocalEntity?.let {
            var duration = 0L
            duration += it.duration
            if (it.state == TaskLocalEntity.RUNNING) {
                // A running task adds the time since its last start: a stored duration of 60000
                // plus 30000 elapsed gives 90000 ms.
                duration += System.currentTimeMillis() - it.startTimeStamp
            }
            var distance = 0
            // Sum of the distances between consecutive recorded locations
            taskLocalEntity.local?.let { localList ->
                var tempLocal: LocalEntity? = null
                var tempDistance: Float = 0f
                // Each location after the first adds its straight-line distance from the one
                // before. Points 10 m and then 5 m apart give 15, and zero or one location gives
                // 0.
                localList.forEach { local ->
                    tempLocal?.let { first ->
                        tempDistance += AMapUtils.calculateLineDistance(
                            LatLng(
                                first.lat,
                                first.lng
                            ),
                            LatLng(
                                local.lat,
                                local.lng
                            )
                        )
                    }
                    tempLocal = local
                }
                // toInt truncates, so 14.9 m is sent as 14.
                distance = tempDistance.toInt()
            }

            disposes += InspectionApi
                .completeTask(
                    ticketNo,
                    taskLocalEntity.local,
                    distance,
                    duration
                )
                .normalError()
                .normalScheduler()
                .subscribe {
                    if (it.success) {
                        // The stored task is removed and the completion broadcast before the
                        // activity closes itself.
                        TaskStore.removeTask(ticketNo)
                        RxBus.post(TaskCompleteMessage)
                        view.completeTask()
                    } else {
                        Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                    }
                }

        }

    }

}
