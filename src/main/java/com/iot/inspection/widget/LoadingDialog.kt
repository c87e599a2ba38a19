/*
 * Loading dialog that keeps its message in text. Text assigned before the dialog is created is
 * held in the field and copied into tv_loading when onCreate sets the content view.
 */
package com.iot.inspection.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import com.iot.inspection.R

class LoadingDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    var text: String = ""
        set(value) {
            field = value
            // Before onCreate the lookup finds no view, so the safe call skips it and the field
            // carries the value.
            findViewById<TextView>(R.id.tv_loading)?.text = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        findViewById<TextView>(R.id.tv_loading).text = text
        window?.attributes?.dimAmount = 0.6f
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCanceledOnTouchOutside(true)
        // This call comes last and stops back presses from dismissing the dialog.
        setCancelable(false)
    }
}
