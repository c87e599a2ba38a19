/*
 * Tracks one inspection task on the map screen: its elapsed time, the distance walked and the
 * number of check items in error. initData must run first, because the other methods read the task
 * model it sets. It restores time and distance from the task's locally stored record and
 * subscribes to location events on RxBus. pauseInspection and reStartInspection save the PAUSE or
 * RUNNING state to the local database and stop or start the one-second timer.
 */
package com.iot.inspection.page.inspection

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
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import com.iot.inspection.page.inspectiontask.CheckItemModel
import com.iot.inspection.page.inspectiontask.CheckItemState
import com.iot.inspection.page.inspectiontask.InspectionTaskModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign

import java.util.concurrent.TimeUnit

import timber.log.Timber

class InspectionMapBoxPresenter(inspectionActivity: InspectionMapBoxActivity)
    : BasePresenter<InspectionMapBoxActivity>(inspectionActivity) {

    /**
     * Set only by initData; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var data: InspectionTaskModel
    private var totalTime: Long = 0
    private var totalMileage: Double = 0.0
    private var timeDispose: Disposable? = null
    /**
     * Count of stored location points already summed into totalMileage; refreshMileage measures
     * only points from this index on.
     */
    private var tempLocalSize: Int = 0

    override fun onResume() {
        super.onResume()
        // Refetches the check items on every resume, so initData must have been called before the
        // first resume.
        loadCheckItem()
    }

    /**
     * On success shows how many check items are in STATE_ERROR; otherwise shows the response's
     * info text as a toast. A successful response with null data throws at the !!.
     */
    private fun loadCheckItem() {
        disposes += InspectionApi
                .taskCheckItems(data.ticketNo)
                .normalScheduler()
                .normalError()
                .subscribe {
                    if (it.success)
                        calculateProblemReportCount(it.data!!)
                    else
                        Toast
                                .makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT)
                                .show()
                }
    }

    private fun calculateProblemReportCount(data: List<CheckItemModel>) {
        view.showProblemCount(data.filter { it.state == CheckItemState.STATE_ERROR }.size)
    }


    fun initData(data: InspectionTaskModel) {
        this.data = data
        // The event itself is only logged; the stored point list for this ticket is re-read and
        // measured only when it holds more points than are already counted.
        disposes += RxBus
                .bus
                .ofType(LocalEntity::class.java)
                .doOnError { it.printStackTrace() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Timber.d("InspectionActivity-local-> ${it?.lat}")
                    DataBase.db.localDao()?.queryTask(data.ticketNo)?.apply {
                        if (!this.local.isNullOrEmpty() && this.local!!.size > tempLocalSize) {
                            refreshMileage(this.local)
                        }
                    }
                }

        DataBase.db.localDao()?.queryTask(data.ticketNo)?.apply {
            view.switchState(this.state == TaskLocalEntity.RUNNING)
            totalTime += duration
            //巡检进行中，补上从开始到现在的时长
            if (this.state == TaskLocalEntity.RUNNING) {
                // Example: a stored duration of 60000 and a start 5000 ms ago give 65000 before
                // the first tick.
                totalTime += (System.currentTimeMillis() - this.startTimeStamp)
                startTiming()
            }
            //初始总里程
            refreshMileage(this.local)
            // Set here as well because refreshMileage returns early for fewer than two points, so
            // a single stored point still becomes the start of the next segment.
            tempLocalSize = this.local?.size ?: 0
            view.showTime(totalTime)
        }
    }

    /**
     * Example: with tempLocalSize 3 and points A to E, lastLocation starts at C and the sum is
     * dist(C,D) plus dist(D,E). With tempLocalSize 0, the first point adds 0.
     */
    private fun refreshMileage(local: List<LocalEntity>?) {
        if (!local.isNullOrEmpty() && local.size > 1) {
        } else
            return
        var lastLocation: LocalEntity? = null
        if (tempLocalSize > 0)
            lastLocation = local[tempLocalSize - 1]

        val allLocation = local.subList(tempLocalSize, local.size)
        totalMileage += allLocation.sumByDouble {
            val d = if (lastLocation == null) 0.0 else {
                AMapUtils.calculateLineDistance(LatLng(lastLocation!!.lat, lastLocation!!.lng),
                        LatLng(it.lat, it.lng)).toDouble()
            }
            lastLocation = it
            d
        }

        Timber.d("LocalService --totalMileage--->$totalMileage")
        view.showMileage(totalMileage)

        tempLocalSize = local.size
    }

    /**
     * interval has no initial delay, so 1000 ms is added at once and then once per second on the
     * main thread.
     */
    private fun startTiming() {
        timeDispose = Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    totalTime += 1000
                    view?.showTime(totalTime)
                }.also { disposes += it }
    }

    /**
     * Adds the time since the last start to the stored duration, but only when a start time was
     * ever recorded, then saves the task as PAUSE.
     */
    fun pauseInspection() {
        timeDispose?.dispose()
        DataBase.db.localDao()?.apply {
            var taskInfo = this.queryTask(data.ticketNo)
            if (taskInfo == null) {
                taskInfo = TaskLocalEntity()
                taskInfo.taskId = data.ticketNo
            }
            if (taskInfo.startTimeStamp != 0L) {
                taskInfo.duration = (taskInfo.duration) + (System.currentTimeMillis() - taskInfo.startTimeStamp)
            }
            taskInfo.state = TaskLocalEntity.PAUSE
            this.addTaskLocal(taskInfo)
        }
        view.switchState(false)
    }


    /**
     * Sets a new start time and keeps the stored duration, so elapsed time continues from where
     * the pause left it.
     */
    fun reStartInspection() {
        TaskStore.storeTask(data.ticketNo)

        DataBase.db.localDao()?.apply {
            var taskInfo = this.queryTask(data.ticketNo)
            if (taskInfo == null) {
                taskInfo = TaskLocalEntity()
                taskInfo.taskId = data.ticketNo
            }
            taskInfo.startTimeStamp = System.currentTimeMillis()
            taskInfo.state = TaskLocalEntity.RUNNING
            this.addTaskLocal(taskInfo)
        }
        startTiming()
        view.switchState(true)
    }

}
