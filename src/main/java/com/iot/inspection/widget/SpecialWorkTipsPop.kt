/*
 * Popup that shows the pop_special_work_tips layout. Tapping tv_know calls onKnowClickCall if one
 * is set, and the popup does not dismiss itself.
 */
package com.iot.inspection.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.iot.inspection.R
import razerdp.basepopup.BasePopupWindow

/**
 * des: 特殊作业提醒弹框
 */
class SpecialWorkTipsPop(context: Context) : BasePopupWindow(context) {

    /**
     * The callback is read at click time, so it can be assigned after the content view is built.
     */
    var onKnowClickCall: (() -> Unit)? = null

    override fun onCreateContentView(): View {
        val view = createPopupById(R.layout.pop_special_work_tips)
        view.findViewById<TextView>(R.id.tv_know).setOnClickListener {
            onKnowClickCall?.invoke()
        }
        return view
    }
}
