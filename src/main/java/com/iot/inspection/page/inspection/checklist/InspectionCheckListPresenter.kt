/*
 * Backs the check-list screen of one ticket. It loads the ticket's check items, submits each
 * item's result and finishes the task. An item in the error state first uploads its media if it
 * has any, splits the returned file names into images and videos, and then reports the problem.
 * Every successful report reloads the list, so the view shows the server's state. Completing
 * fetches the items again, and only then computes total time and distance from the locally stored
 * track and sends them.
 */
package com.iot.inspection.page.inspection.checklist

import android.widget.Toast
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.api.OtherApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.config.TaskStore
import com.iot.inspection.db.DataBase
import com.iot.inspection.db.LocalEntity
import com.iot.inspection.db.TaskLocalEntity
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.TaskCompleteMessage
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import com.iot.inspection.page.inspectiontask.CheckItemModel
import com.iot.inspection.page.inspectiontask.CheckItemState
import io.reactivex.rxkotlin.plusAssign

class InspectionCheckListPresenter(inspectionCheckListActivity: InspectionCheckListActivity) : BasePresenter<InspectionCheckListActivity>(inspectionCheckListActivity) {
    fun loadCheckItem(id: String) {
        disposes += InspectionApi.taskCheckItems(id).normalScheduler().normalError().subscribe {
            if (it.success) {
                view.loadCheckItemsSuccess(it.data)
            } else {
                Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A null model submits nothing.
     */
    fun commitCheckItem(checkItemModel: CheckItemModel?) {
        checkItemModel?.apply {
            if (isError) {
                if (!checkItemModel.medias.isNullOrEmpty())
                    // The problem report is sent only after a successful upload. If the upload
                    // fails, nothing further happens here.
                    disposes += OtherApi.uploadMultiFile(checkItemModel.medias).normalError().normalScheduler().subscribe {
                        if (it.success) {
                            // Files are grouped by a case-sensitive suffix. For example, ["a.jpg",
                            // "b.mp4"] gives images [a.jpg] and videos [b.mp4], while "c.MP4"
                            // would count as an image. A group with no files passes null.
                            val result = it.data?.groupBy {
                                if (it.endsWith(".mp4") || it.endsWith(".avi")) "videos"
                                else "images"
                            }
                            innerCommitCheckItem(CheckItemState.STATE_ERROR, checkItemModel.ticketNo, checkItemModel.checkItemID, checkItemModel.inputdesc
                                    ?: "", result?.get("images"), result?.get("videos"), checkItemModel.selectedQuestions?.toList())
                        }
                    }
                else
                    innerCommitCheckItem(CheckItemState.STATE_ERROR, checkItemModel.ticketNo, checkItemModel.checkItemID, checkItemModel.inputdesc
                            ?: "", questions = checkItemModel.selectedQuestions?.toList())
            } else {
                // A normal item sends only its identifiers, with an empty remark and null media
                // and question lists.
                innerCommitCheckItem(CheckItemState.STATE_NORMAL, checkItemModel.ticketNo, checkItemModel.checkItemID)
            }
        }
    }

    private fun innerCommitCheckItem(state: Int, ticketNo: String, checkItemId: Long, remark: String = "", images: List<String>? = null, videos: List<String>? = null, questions: List<String>? = null) {
        disposes += InspectionApi.problemReport(state, ticketNo, checkItemId, remark, images, videos, questions).normalError().normalScheduler().subscribe {
            if (it.success) {
                // The list is reloaded so that the view receives the item's new state from the
                // server.
                loadCheckItem(ticketNo)
            } else {
                Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun loadQuestions() {
        disposes += OtherApi.queryQuestions().normalScheduler().normalError().subscribe {
            if (it.success) {
                // On failure nothing is shown.
                view.loadQuestionsSuccess(it.data!!)
            }
        }
    }

    fun completeTask(ticketNo: String) {
        disposes += InspectionApi.taskCheckItems(ticketNo).normalScheduler().normalError().subscribe {
            if (it.success) {
                // Any one item that is no longer unchecked is enough; not every item has to be
                // checked. An empty list fails this test and shows the error message.
                if (it.data!!.any { item -> item.state != CheckItemState.STATE_NO_CHECK })
                    innerCompleteTask(ticketNo)
                else
                    Toast.makeText(App.app.applicationContext, App.app.getString(R.string.check_no_complete_error), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun innerCompleteTask(ticketNo: String) {
        // If no local task row exists, nothing is sent and the view is not told anything.
        DataBase.db.localDao()?.queryTask(ticketNo)?.apply {
            // Total time is computed as in the inspection screen: banked duration plus the live
            // span if the task is running.
            var totalTime = duration
            if (this.state == TaskLocalEntity.RUNNING)
                totalTime += System.currentTimeMillis() - startTimeStamp
            var lastLocation: LocalEntity? = null
            var totalMileage = 0F
            // The whole track is summed again from the first point, and that first point adds 0.
            // For example, three points 100 and 50 apart give 150.
            local?.forEach {
                totalMileage += if (lastLocation == null) {
                    0F
                } else {
                    AMapUtils.calculateLineDistance(LatLng(lastLocation?.lat!!, lastLocation?.lng!!), LatLng(it.lat, it.lng))
                }
                lastLocation = it
            }
            // The distance is truncated to an integer before sending, so 150.9 becomes 150.
            disposes += InspectionApi.completeTask(ticketNo, local, totalMileage.toInt(), totalTime).normalError().normalScheduler().subscribe {
                if (it.success) {
                    // After a successful send, the ticket is first removed from TaskStore, then
                    // the completion message is posted, and only then is the view notified.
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
