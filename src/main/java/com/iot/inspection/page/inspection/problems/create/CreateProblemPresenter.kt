/*
 * Reports a problem on an inspection task. When attachments are given, it first uploads their
 * local media, sorts the returned urls into images and videos by extension, and then creates the
 * problem; otherwise it creates the problem with no media. Both requests go into disposes. On
 * success the view's createSuccess is called; a failed response shows its info as a short toast.
 */
package com.iot.inspection.page.inspection.problems.create

import android.widget.Toast
import com.iot.inspection.App
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.api.OtherApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.page.problemsubmit.AttachmentModel
import io.reactivex.rxkotlin.plusAssign

class CreateProblemPresenter(activity: CreateProblemActivity) :
    BasePresenter<CreateProblemActivity>(activity) {

    fun reportProblem(
        task: InspectionTaskModel,
        desc: String,
        remark: String,
        list: List<AttachmentModel>
    ) {

        // Attachments without localMedia are filtered out before upload, so a non-empty list of
        // only such items still sends an empty upload instead of taking the no-media branch.
        if (list.isNotEmpty()) {
            // Upload the attachments first, then commit the problem with the returned urls split into images and videos
            disposes += OtherApi.uploadMultiFile(
                list.filter { it.localMedia != null }.map { it.localMedia!! }
            )
                .normalError()
                .normalScheduler()
                .subscribe {
                    if (it.success) {
                        // The check is case-sensitive: ["a.jpg", "b.mp4"] gives images=[a.jpg] and
                        // videos=[b.mp4], but "c.MP4" goes to images. If data is null, both lists
                        // are passed as null.
                        var map = it.data?.groupBy { if (it.endsWith(".mp4") or it.endsWith(".avi")) "videos" else "images" }
                        innerCommitProblem(task,desc,remark,map?.get("images"),map?.get("videos"))
                    } else {
                        Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
        }else{
            // With no attachments, both media lists are sent as null.
            innerCommitProblem(task,desc,remark,null,null)
        }
    }

    private fun innerCommitProblem(task: InspectionTaskModel,
                                   desc: String,
                                   remark: String,images:List<String>?=null,videos:List<String>?=null){
        // The task is identified to the server only by its ticketNo.
        disposes += InspectionApi.createTaskProblem(
            task.ticketNo,
            desc,
            remark,
            images,
            videos
        )
            .normalError()
            .normalScheduler()
            .subscribe {
                if (it.success) {
                    view.createSuccess()
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT)
                        .show()
                }
            }
    }

}
