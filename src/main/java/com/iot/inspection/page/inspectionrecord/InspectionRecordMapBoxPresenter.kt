/*
 * Fetches a task's detail for the record screen. loadTask wraps the taskDetail call with the app's
 * shared error and scheduler operators and adds the subscription to disposes. On success it passes
 * the first record to the view; on failure it shows the server's info message in a toast.
 */
package com.iot.inspection.page.inspectionrecord

import android.widget.Toast
import com.iot.inspection.App
import com.iot.inspection.api.InspectionApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import io.reactivex.rxkotlin.plusAssign

class InspectionRecordMapBoxPresenter(inspectionRecordActivity: InspectionRecordMapBoxActivity) :
    BasePresenter<InspectionRecordMapBoxActivity>(inspectionRecordActivity) {

    fun loadTask(ticketNo: String) {
        disposes += InspectionApi.taskDetail(ticketNo)
            .normalError().normalScheduler()
            .subscribe({
                if (it.success) {
                    // Null or empty data ends with no view update, and a detached view is skipped
                    // through the safe call.
                    if (!it.data.isNullOrEmpty()) {
                        view?.initTask(it.data[0])
                    }
                } else {
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            })

    }
}
