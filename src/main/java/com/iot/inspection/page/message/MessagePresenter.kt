/*
 * Fetches notices and reports the outcome to the message screen.
 */
package com.iot.inspection.page.message

import android.widget.Toast

import com.iot.inspection.App
import com.iot.inspection.api.NoticeApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler

import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign

class MessagePresenter(messageActivity: MessageActivity) :
    BasePresenter<MessageActivity>(messageActivity) {

    fun loadMsg() {
        // Adding the subscription to disposes keeps it with the presenter's other subscriptions,
        // so they can be disposed together.
        disposes += NoticeApi.notices()
            .normalError()
            .normalScheduler()
            .subscribe(Consumer {
                // A reply with success false still reaches this consumer: it stops the refresh and
                // shows the reply's info text as a toast. If view is null, the screen callback is
                // skipped.
                if (it.success) {
                    view?.loadListSuccess(it.data)
                } else {
                    view?.loadListFailed()
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            })
    }
}
