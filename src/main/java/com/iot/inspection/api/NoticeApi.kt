/*
 * Forwards notices to a Retrofit proxy of Notice, which is created lazily on the first call and
 * then reused afterwards.
 */
package com.iot.inspection.api

import com.iot.inspection.base.RetWrapper
import com.iot.inspection.config.retrofit
import com.iot.inspection.page.main.message.NoticeModel
import io.reactivex.Observable

object NoticeApi {
    private val noticeApi: Notice by lazy {
        retrofit.create(Notice::class.java)
    }

    fun notices(): Observable<RetWrapper<List<NoticeModel>>> {
        return noticeApi.notices()
    }
}
