/*
 * Bottom popup that offers photo, gallery, video and cancel options. showPop wires each of the
 * first three to pass a mode code to the caller's callback and then dismiss, while cancel only
 * dismisses.
 */
package com.iot.inspection.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.iot.inspection.R
import com.iot.inspection.page.inspection.watermark.WaterMarkPictureActivity
import razerdp.basepopup.BasePopupWindow

class SelectCameraTypeBottomPop(context: Context?) : BasePopupWindow(context) {


    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_select_camera_type)
    }

    fun showPop(call: (type: Int) -> Unit) {
        // Listeners are attached again on each showPop call, so the latest callback replaces any
        // earlier one.
        contentView.findViewById<TextView>(R.id.tv_picture).setOnClickListener {
            // The callback runs before dismiss, so it is invoked while the popup is still showing.
            call.invoke(WaterMarkPictureActivity.CAMERA_MODE_PHOTO)
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.tv_gallery).setOnClickListener {
            // GALLERY comes from this popup's companion, while photo and video use
            // WaterMarkPictureActivity's constants, and callers branch on which of the three codes
            // arrives.
            call.invoke(GALLERY)
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.tv_video).setOnClickListener {
            call.invoke(WaterMarkPictureActivity.CAMERA_MODE_VIDEO)
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        isAllowDismissWhenTouchOutside
        showPopupWindow()
    }

    companion object {
        const val GALLERY = 3
    }
}
