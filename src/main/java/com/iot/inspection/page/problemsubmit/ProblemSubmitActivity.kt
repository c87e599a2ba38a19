/*
 * Sets up the screen for submitting an inspection problem, with a three-column grid of event types
 * and a horizontal strip of attachments. The event types come from a fixed list of three, built
 * from string and color resources. The attachment list always starts with an empty slot at
 * position 0. Tapping that slot hides the keyboard and checks camera permission. Tapping any later
 * item opens it in the video or image viewer. Each attachment's remove button deletes it from the
 * adapter.
 */
package com.iot.inspection.page.problemsubmit

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.blankj.utilcode.util.KeyboardUtils
import com.fondesa.recyclerviewdivider.DividerDecoration
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.ext.Permission
import com.iot.inspection.ext.isVideoSource
import com.iot.inspection.page.common.img.ImageActivity
import com.iot.inspection.page.common.video.VideoActivity

class ProblemSubmitActivity : BaseMVPActivity<ProblemSubmitPresenter>() {

    /**
     * Created eagerly with this activity and handed out unchanged by getPresenter.
     */
    private val presenter = ProblemSubmitPresenter(this)

    private val eventAdapter by lazy { EventTypeAdapter() }
    private val attachmentAdapter by lazy { AttachmentAdapter(isEdit = true) }

    /**
     * The list order is the display order, so ids show as 0, 2, 1 rather than sorted.
     */
    private val eventTypes: List<EventTypeModel> by lazy {
        listOf(
            EventTypeModel(
                typeId = 0,
                typeName = App.app.getString(R.string.event_pressure),
                bgColor = ContextCompat.getColor(App.app, R.color.event_pressure_color)
            ),
            EventTypeModel(
                typeId = 2,
                typeName = App.app.getString(R.string.event_artificial),
                bgColor = ContextCompat.getColor(App.app, R.color.event_artificial_color)
            ),
            EventTypeModel(
                typeId = 1,
                typeName = App.app.getString(R.string.event_unit),
                bgColor = ContextCompat.getColor(App.app, R.color.event_unit_color)
            )
        )
    }

    //region init views
    override fun initViews(savedInstanceState: Bundle?) {
        //region 事件类型
        findViewById<RecyclerView>(R.id.rv_event_type).run {
            // Three columns let the three fixed event types sit in one row.
            layoutManager = GridLayoutManager(this@ProblemSubmitActivity, 3)
            adapter = eventAdapter
            // A transparent divider only adds spacing between cells, 10 horizontally and 1
            // vertically.
            DividerDecoration.builder(this@ProblemSubmitActivity)
                .color(Color.TRANSPARENT)
                .size(10, 1)
                .build()
                .addTo(this)
        }
        eventAdapter.setNewData(eventTypes)
        //endregion

        //region 附件
        findViewById<RecyclerView>(R.id.rv_attachment).run {
            layoutManager = LinearLayoutManager(this@ProblemSubmitActivity, LinearLayoutManager.HORIZONTAL, false)
            // Position 0 is the add slot, and every other position is a real attachment whose path
            // is opened directly.
            attachmentAdapter.setOnItemClickListener { _, _, position ->
                if (position != 0) {
                    // The viewer is chosen by the path alone, so a path that isVideoSource accepts
                    // goes to VideoActivity and anything else is wrapped in a one-item list for
                    // ImageActivity.
                    if (attachmentAdapter.data[position].path.isVideoSource()) {
                        VideoActivity.start(this@ProblemSubmitActivity, attachmentAdapter.data[position].path!!)
                    } else {
                        ImageActivity.start(this@ProblemSubmitActivity, arrayListOf(attachmentAdapter.data[position].path!!))
                    }
                } else {
                    // The soft keyboard is closed before the permission check can bring up another
                    // screen or dialog.
                    KeyboardUtils.hideSoftInput(this@ProblemSubmitActivity)
                    Permission.checkAppCameraPermission(this@ProblemSubmitActivity) {

                    }
                }
            }
            // Clicks on img_remove reach this listener because convert registers that view as a
            // child click target on every bind.
            attachmentAdapter.setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.img_remove -> {
                        attachmentAdapter.remove(position)
                    }
                }
            }
            adapter = attachmentAdapter
        }
        // Seeds the add slot after the adapter is attached, so it lands at position 0 and the
        // adapter's empty-slot checks rely on it.
        attachmentAdapter.addData(AttachmentModel(null, null))
        //endregion
    }

    override fun getPresenter(): ProblemSubmitPresenter {
        return presenter
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_problem_submit
    }
    //endregion

    //region 事件类型
    class EventTypeAdapter : BaseQuickAdapter<EventTypeModel, BaseViewHolder>(R.layout.item_event_type) {

        var selectedTypeId: Long? = null

        /**
         * Binds the name and background color, and a null item leaves the recycled view unchanged.
         */
        override fun convert(helper: BaseViewHolder, item: EventTypeModel?) {
            item?.let {
                helper.setText(R.id.tv_event_type, it.typeName)
                    .setBackgroundColor(R.id.rl_bg, it.bgColor)

            }
        }
    }
    //endregion

    //region 附件
    class AttachmentAdapter(private val isEdit: Boolean = false) : BaseQuickAdapter<AttachmentModel, BaseViewHolder>(R.layout.item_attachment) {

        override fun convert(helper: BaseViewHolder, item: AttachmentModel?) {
            // Registered before the null check so the remove view stays clickable on every bind.
            helper.addOnClickListener(R.id.img_remove)
            item?.let {
                // An item counts as empty when path, url and localMedia are all unset, and only an
                // empty item at position 0 gets the placeholder.
                if (helper.adapterPosition == 0 && it.path.isNullOrEmpty() && it.url.isNullOrEmpty() && it.localMedia == null) {
                    helper.setImageResource(R.id.img_attachment, R.mipmap.empty_attachment)
                }

                // localMedia wins whenever it exists; otherwise path is used, then url, so an item
                // with path null and url set resolves to url.
                val path = if (it.localMedia != null) {
                    it.localMedia?.path
                } else {
                    it.path ?: it.url ?: it.localMedia?.path
                }

                // setGone shows the play icon only when the resolved path is a video and removes
                // it from layout otherwise.
                helper.setGone(R.id.img_video_play, path.isVideoSource())
                    .setVisible(
                        R.id.img_remove, if (helper.adapterPosition == 0) {
                            if (it.path.isNullOrEmpty() && it.url.isNullOrEmpty() && it.localMedia == null) {
                                false
                            } else {
                                isEdit
                            }
                        } else {
                            isEdit
                        }
                    )
                // Glide loads the placeholder resource for the empty add slot and the resolved
                // path for everything else, which also overrides the image set above.
                Glide.with(mContext)
                    .load(
                        if (helper.adapterPosition == 0 && it.path.isNullOrEmpty() && it.url.isNullOrEmpty() && it.localMedia == null) {
                            R.mipmap.empty_attachment
                        } else {
                            path
                        }
                    )
                    .into(helper.getView<ImageView>(R.id.img_attachment))
            }
        }
    }
    //endregion
}
