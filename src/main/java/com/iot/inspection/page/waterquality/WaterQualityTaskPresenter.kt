/*
 * Tracks the running time and distance walked for one inspection task and pushes both, plus a
 * count of flagged check items, to WaterQualityTaskActivity. initData must run before onResume,
 * because loadCheckItem and every later call read the task ticket number from data. The task's
 * persisted record (duration, startTimeStamp, state, stored location points) is read through
 * localDao. pauseInspection and reStartInspection write that record back, and each AMapLocation
 * event on RxBus re-reads it to add new points to the mileage.
 */
package com.iot.inspection.page.waterquality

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
import com.iot.inspection.page.inspectiontask.InspectionTaskModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign

import java.util.concurrent.TimeUnit

import timber.log.Timber

@Deprecated("没有用到")
class WaterQualityTaskPresenter(activity: WaterQualityTaskActivity) :
    BasePresenter<WaterQualityTaskActivity>(activity) {

    /**
     * Milliseconds: stored duration, plus time since the last start if the task is running, plus
     * 1000 for each timer tick.
     */
    private var totalTime: Long = 0L
    private var totalMileage: Double = 0.0
    private lateinit var data: InspectionTaskModel
    private var timeDispose: Disposable? = null
    /**
     * How many stored location points have already been added into totalMileage, so that later
     * refreshes only measure the new ones.
     */
    private var tempLocalSize = 0

    override fun onResume() {
        super.onResume()
        loadCheckItem()
    }

    private fun loadCheckItem() {
        disposes += InspectionApi.taskCheckItems(data.ticketNo)
            .normalScheduler()
            .normalError()
            .subscribe {
                if (it.success) {
                    calculateProblemReportCount(it.data!!)
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Counts the check items whose state equals 2, for example two of five, and shows that count.
     */
    private fun calculateProblemReportCount(data: List<CheckItemModel>) {
        var count = 0
        data.forEach {
            if (it.state == 2) {
                count++
            }
        }
        view.showProblemCount(count)
    }

    fun initData(data: InspectionTaskModel) {
        this.data = data
        disposes += RxBus.register<AMapLocation>()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { location ->
                Timber.d("InspectionActivity-local-> ${location?.latitude}")
                val entity = DataBase.db.localDao()?.queryTask(data.ticketNo)
                // Re-reads the record on every location event and recomputes only when the stored
                // point list has grown past what was already counted.
                if (entity != null && !entity.local.isNullOrEmpty() && entity.local!!.size > tempLocalSize) {
                    refreshMileage(entity.local)
                }
            }
        DataBase.db.localDao()?.queryTask(data.ticketNo)?.let {
            view.switchState(it.state == 1)
            totalTime += it.duration
            if (it.state == 1) {
                //进行中时，需要加上本次开始后经过的时间
                totalTime += System.currentTimeMillis() - it.startTimeStamp
                startTiming()
            }
            refreshMileage(it.local)
            // refreshMileage skips lists with fewer than two points, so this records the current
            // size even then.
            tempLocalSize = it.local?.size ?: 0
            view.showTime(totalTime)
        }
    }

    /**
     * Adds only the segments after index tempLocalSize. From 0 with points A, B, C, A adds 0 and
     * the sum is AB+BC; when the list grows to 5, lastPosition starts at C and adds CD+DE, then
     * tempLocalSize becomes 5.
     */
    private fun refreshMileage(local: List<LocalEntity>?) {
        if (!local.isNullOrEmpty() && local.size > 1) {
            //没有记录下开始位置之前表示还没有开始计算
            var lastPosition: LocalEntity? =
                if (tempLocalSize > 0) local[tempLocalSize - 1] else null
            val d = local.subList(tempLocalSize, local.size).fold(0.0) { sum, localEntity ->
                val distance = sum + (if (lastPosition == null) {
                    0.0
                } else {
                    AMapUtils.calculateLineDistance(
                        LatLng(lastPosition!!.lat, lastPosition!!.lng),
                        LatLng(localEntity.lat, localEntity.lng)
                    ).toDouble()
                })
                lastPosition = localEntity
                distance
            }
            totalMileage += d
            Timber.d("LocalService --totalMileage--->$totalMileage")
            view.showMileage(totalMileage)
            tempLocalSize = local.size
        }
    }

    /**
     * interval(0, 1, SECONDS) emits at once, so 1000 ms is added immediately and then once per
     * second until timeDispose is disposed.
     */
    private fun startTiming() {
        timeDispose =
            Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    totalTime += 1000
                    view?.showTime(totalTime)
                }.also { disposes += it }
    }

    fun pauseInspection() {
        timeDispose?.dispose()
        DataBase.db.localDao()?.let { dao ->
            val taskEntity =
                dao.queryTask(data.ticketNo)
                    ?: TaskLocalEntity().apply {
                        taskId = data.ticketNo
                    }
            // A new record has startTimeStamp 0, so nothing is added to its duration.
            if (taskEntity.startTimeStamp != 0L) {
                val saveDuration = System.currentTimeMillis() - taskEntity.startTimeStamp
                taskEntity.duration += saveDuration
            }

            taskEntity.state = 0
            dao.addTaskLocal(taskEntity)
        }
        view.switchState(false)
    }

    /**
     * Marks the task as running from now and saves it, so initData and pauseInspection can later
     * measure time from startTimeStamp.
     */
    fun reStartInspection() {
        TaskStore.storeTask(data.ticketNo)
        DataBase.db.localDao()?.let { dao ->
            val taskEntity =
                dao.queryTask(data.ticketNo)
                    ?: TaskLocalEntity().apply {
                        taskId = data.ticketNo
                    }

            taskEntity.startTimeStamp = System.currentTimeMillis()
            taskEntity.state = 1
            dao.addTaskLocal(taskEntity)
        }
        startTiming()
        view.switchState(true)
    }
}
