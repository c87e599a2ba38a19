/*
 * Fetches the water-quality task list for a given state and routes the result to the bound
 * activity. Each loader sends the same API request and adds the subscription to disposes. A
 * successful wrapper hands its data to a success callback. A failed one shows the wrapper's info
 * text as a toast and calls loadError on the view.
 */
package com.iot.inspection.page.waterquality.tasklist

import android.widget.Toast
import com.iot.inspection.App
import com.iot.inspection.api.WaterQualityApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import com.iot.inspection.page.waterquality.WaterQualityTaskModel
import io.reactivex.rxkotlin.plusAssign

class WaterQualityTaskListPresenter(taskListActivity: WaterQualityTaskListActivity) : BasePresenter<WaterQualityTaskListActivity>(taskListActivity) {




    /**
     * Same request and failure handling as the public loaders, but successful data goes to the
     * caller's lambda instead of a fixed view method.
     */
    private fun retrieveData(state: Int, success: (data: List<WaterQualityTaskModel>?) -> Unit) {

        disposes += WaterQualityApi.waterQualityList(state)
                .normalScheduler()
                .normalError()
                .subscribe { t: RetWrapper<List<WaterQualityTaskModel>> ->
                    if (t.success) {
                        // The success lambda accepts a nullable list, so data is passed on without
                        // a null check.
                        success.invoke(t.data)
                    } else {
                        Toast.makeText(App.app.applicationContext, t.info, Toast.LENGTH_SHORT).show()
                        view.loadError()
                    }
                }
    }

    fun loadTask(state: Int) {
        disposes += WaterQualityApi.waterQualityList(state)
                .normalScheduler()
                .normalError()
                .subscribe { t: RetWrapper<List<WaterQualityTaskModel>> ->
                    if (t.success) {
                        view?.loadSuccess(t.data)
                    } else {
                        Toast.makeText(App.app.applicationContext, t.info, Toast.LENGTH_SHORT).show()
                        view.loadError()
                    }
                }
    }

    /**
     * Sends exactly the same request as loadTask, with the same state. Only the view callback
     * differs, so the view decides how this result joins the list already shown.
     */
    fun loadMoreTask(state: Int) {
        disposes += WaterQualityApi.waterQualityList(state)
                .normalScheduler()
                .normalError()
                .subscribe { t: RetWrapper<List<WaterQualityTaskModel>> ->
                    if (t.success) {
                        view?.loadMoreTaskSuccess(t.data)
                    } else {
                        Toast.makeText(App.app.applicationContext, t.info, Toast.LENGTH_SHORT).show()
                        view.loadError()
                    }
                }
    }
}
