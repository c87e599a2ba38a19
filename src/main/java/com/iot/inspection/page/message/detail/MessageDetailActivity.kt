/*
 * Shows one notice in a detail screen. start puts the NoticeModel into the launching Intent under
 * KEY_NOTICE_DATA, and initView sets the header title and copies the notice's title, update time
 * and content into the layout's text views.
 */
package com.iot.inspection.page.message.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseActivity
import com.iot.inspection.page.main.message.NoticeModel
import kotlinx.android.synthetic.main.activity_message_detail.*

class MessageDetailActivity : BaseActivity() {

    companion object {

        private const val KEY_NOTICE_DATA = "KEY_NOTICE_DATA"

        @JvmStatic
        fun start(context: Context, model: NoticeModel) {
            val intent = Intent(context, MessageDetailActivity::class.java)
                .putExtra(KEY_NOTICE_DATA, model)
            context.startActivity(intent)
        }
    }

    // Read once, on first access. It is null when the Intent has no extra under this key, and then
    // initNotice leaves the text views as the layout defines them.
    private val notice: NoticeModel? by lazy {
        intent.getParcelableExtra<NoticeModel>(KEY_NOTICE_DATA)
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_message_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        setHeadTitle(App.app.getString(R.string.message_title))
        initNotice()
    }

    private fun initNotice() {
        notice?.let { notice ->
            tv_title.text = notice.noticeTitle
            tv_update_time.text = notice.updateTime
            tv_content.text = notice.noticeContent
        }
    }


}
