/*
 * Drives the inspection screen for one ticket. It rebuilds elapsed time and travelled distance
 * from the task row stored in the local database, keeps a one-second timer running while that row
 * is in the running state, and adds distance as location events arrive on the event bus. initData
 * must run before onResume, because both the bus subscription and loadCheckItem read the ticket
 * held in data. Pause and restart write the state and start timestamp back to the row, so a later
 * initData can rebuild the same totals.
 */
package com.iot.inspection.page.inspection

import android.widget.Toast
import com.amap.api.location.AMapLocation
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
import timber.log.Timber
import java.util.concurrent.TimeUnit

class InspectionPresenter(inspectionActivity: InspectionActivity) : BasePresenter<InspectionActivity>(inspectionActivity) {

    private var timeDispose: Disposable? = null
    /**
     * Milliseconds: the banked duration plus the live span since the last start, then 1000 more on
     * every timer tick.
     */
    private var totalTime = 0L
    /**
     * Running sum of straight-line distances between consecutive stored location points, as
     * returned by calculateLineDistance.
     */
    private var totalMileage = 0.0
    private lateinit var data: InspectionTaskModel
    // number of location points already counted into totalMileage
    private var tempLocalSize = 0

    override fun onResume() {
        super.onResume()
        loadCheckItem()
    }

    private fun loadCheckItem() {
        // On success, data!! assumes the server always returns a list; only items in the error
        // state are counted for the view.
        disposes += InspectionApi.taskCheckItems(data.ticketNo).normalScheduler().normalError().subscribe {
            if (it.success) {
                calculateProblemReportCount(it.data!!)
            } else {
                Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun calculateProblemReportCount(data: List<CheckItemModel>) {
        view.showProblemCount(data.filter { it.state == CheckItemState.STATE_ERROR }.size)
    }

    fun initData(data: InspectionTaskModel) {
        this.data = data
        // Each location event re-reads the whole task row instead of using the event's
        // coordinates. Mileage is refreshed only when the stored list has grown past
        // tempLocalSize.
        disposes += RxBus.bus.ofType(AMapLocation::class.java).doOnError { it.printStackTrace() }.observeOn(AndroidSchedulers.mainThread()).subscribe {
            Timber.d("InspectionActivity-local-> ${it?.latitude}")
            DataBase.db.localDao()?.queryTask(data.ticketNo)?.apply {
                if (!local.isNullOrEmpty() && local?.size ?: 0 > tempLocalSize)
                    refreshMileage(local)
            }
        }

        // duration holds only time banked at earlier pauses, so a running task also adds the span
        // since startTimeStamp. For example, with duration 60000 and a start 30000 ms ago,
        // totalTime is 90000 before the first tick.
        DataBase.db.localDao()?.queryTask(data.ticketNo)?.apply {
            view.switchState(this.state == TaskLocalEntity.RUNNING)
            totalTime += duration
            if (state == TaskLocalEntity.RUNNING) {
                totalTime += System.currentTimeMillis() - startTimeStamp
                startTiming()
            }
            refreshMileage(local)
            // This assignment is still needed because refreshMileage returns early for a one-point
            // list without moving the counter.
            tempLocalSize = local?.size ?: 0
            view.showTime(totalTime)
        }
    }

    private fun refreshMileage(local: List<LocalEntity>?) {
        if (local.isNullOrEmpty()) return
        // A single point has no segment to measure, so the counter and the display stay unchanged.
        if (local.size <= 1) return
        // Counting resumes from the last point already counted, so the segment joining old and new
        // points is included. For example, with tempLocalSize 3 and size 5, it adds 2→3 and 3→4
        // and then sets the counter to 5. The very first point adds 0.
        var prevLocal: LocalEntity? = if (tempLocalSize > 0) local[tempLocalSize - 1] else null
        local.subList(tempLocalSize, local.size).forEach {
            totalMileage += if (prevLocal == null) {
                0.0
            } else {
                AMapUtils.calculateLineDistance(LatLng(prevLocal?.lat!!, prevLocal?.lng!!), LatLng(it.lat, it.lng)).toDouble()
            }
            prevLocal = it
        }
        Timber.d("LocalService --totalMileage--->$totalMileage")
        view.showMileage(totalMileage)
        tempLocalSize = local.size
    }

    private fun startTiming() {
        // The initial delay is 0, so 1000 is added at once. The disposable is kept in timeDispose
        // so a pause can stop it, and also in disposes so it is cleared with the presenter.
        timeDispose = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { totalTime += 1000;view?.showTime(totalTime) }.also { disposes += it }
    }

    fun pauseInspection() {
        timeDispose?.dispose()
        DataBase.db.localDao()?.apply {
            var taskEntity = this.queryTask(data.ticketNo)
            if (taskEntity == null) {
                taskEntity = TaskLocalEntity()
                taskEntity.taskId = data.ticketNo
            }
            // Banks the span since the last start. A row created here has startTimeStamp 0, so
            // nothing is added for it.
            if (taskEntity.startTimeStamp != 0L) {
                taskEntity.duration += System.currentTimeMillis() - taskEntity.startTimeStamp
            }
            taskEntity.state = TaskLocalEntity.PAUSE
            this.addTaskLocal(taskEntity)
        }
        view.switchState(false)
    }

    fun reStartInspection() {
        // The ticket is recorded in TaskStore before the row is updated. The row is removed from
        // TaskStore again when the task completes.
        TaskStore.storeTask(data.ticketNo)
        DataBase.db.localDao()?.apply {
            var taskEntity = this.queryTask(data.ticketNo)
            if (taskEntity == null) {
                taskEntity = TaskLocalEntity()
                taskEntity.taskId = data.ticketNo
            }
            // duration is left untouched, so the next pause adds only the span that starts here.
            taskEntity.startTimeStamp = System.currentTimeMillis()
            taskEntity.state = TaskLocalEntity.RUNNING
            this.addTaskLocal(taskEntity)
        }
        startTiming()
        view.switchState(true)
    }
}
