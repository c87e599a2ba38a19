/*
 * Fetches the document list through OtherApi and reports the result to DocActivity. On failure it
 * also shows the server's message as a toast.
 */
package com.iot.inspection.page.doc

import android.widget.Toast
import com.iot.inspection.App
import com.iot.inspection.api.OtherApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import io.reactivex.rxkotlin.plusAssign

/**
操作文档 Presenter

 */
class DocPresenter(activity: DocActivity) : BasePresenter<DocActivity>(activity) {
    fun loadDoc() {
        // The subscription is kept in disposes with the presenter's other subscriptions.
        disposes += OtherApi
                .docList()
                .normalScheduler()
                .normalError()
                .subscribe {
                    // The view is nullable, so the callbacks are skipped when it is null.
                    if (it.success) view?.loadDocSuccess(it.data)
                    else {
                        view?.loadDocFailed()
                        Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                    }
                }
    }
}
