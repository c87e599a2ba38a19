/*
 * Fetches the notice list from NoticeApi and hands the result to the message tab fragment. A load
 * starts as soon as the presenter is created.
 */
package com.iot.inspection.page.main.message

import android.widget.Toast
import com.iot.inspection.App
import com.iot.inspection.api.NoticeApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import io.reactivex.rxkotlin.plusAssign

class TabMsgPresenter(tabMsgFragment: TabMsgFragment) : BasePresenter<TabMsgFragment>(tabMsgFragment) {
    override fun onCreate() {
        super.onCreate()
        loadMsg()
    }

    fun loadMsg() {
        // The subscription is added to disposes. On failure, a toast with wrapper.info still shows
        // even if view is already null.
        disposes += NoticeApi.notices()
            .normalError()
            .normalScheduler()
            .subscribe { wrapper: RetWrapper<List<NoticeModel>> ->
                if (wrapper.success) {
                    view?.loadListSuccess(wrapper.data)
                } else {
                    view?.loadListFailed()
                    Toast.makeText(App.app.applicationContext, wrapper.info, Toast.LENGTH_SHORT).show()
                }
            }
    }

}
