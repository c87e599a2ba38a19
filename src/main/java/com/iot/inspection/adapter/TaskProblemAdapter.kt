/*
 * Renders each task problem as its description, its remark and a four-column grid of attachments,
 * with images first and then videos. Tapping an attachment opens the video player when its url is
 * a video source and the image viewer otherwise. One spacing decoration is shared by all rows and
 * is re-attached on each bind.
 */
package com.iot.inspection.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fondesa.recyclerviewdivider.BaseDividerItemDecoration
import com.fondesa.recyclerviewdivider.DividerDecoration
import com.iot.inspection.R
import com.iot.inspection.ext.isVideoSource
import com.iot.inspection.page.common.img.ImageActivity
import com.iot.inspection.page.common.video.VideoActivity
import com.iot.inspection.page.inspection.problems.TaskProblemModel
import com.iot.inspection.page.problemsubmit.AttachmentModel
import com.iot.inspection.page.problemsubmit.ProblemSubmitActivity
import com.iot.inspection.widget.ItemView

class TaskProblemAdapter : BaseQuickAdapter<TaskProblemModel, BaseViewHolder>(R.layout.item_task_problem) {

    /**
     * Built on the first bind, then reused for every row's attachment grid.
     */
    private val attachmentItemDecoration: BaseDividerItemDecoration by lazy {
        DividerDecoration.builder(mContext).size(15, 1).asSpace().build()
    }

    override fun convert(helper: BaseViewHolder?, item: TaskProblemModel?) {
        helper?.setText(R.id.tv_desc, item?.questionDesc)
        helper?.getView<ItemView>(R.id.iv_remark)?.apply {
            // A missing remark shows as empty text.
            setSecondText(item?.remark ?: "")
        }

        helper?.getView<RecyclerView>(R.id.rv_attachment)?.apply {
            layoutManager = GridLayoutManager(this.context, 4)
            // A new layout manager and attachment adapter are built on each bind, so a recycled
            // row never keeps the previous problem's attachments.
            val attachmentAdapter = ProblemSubmitActivity.AttachmentAdapter()
            val attachmentModels = arrayListOf<AttachmentModel>()
            item?.getImages()?.let {
                attachmentModels.addAll(it.map { i -> AttachmentModel(null, i) })
            }
            item?.getVideos()?.let {
                attachmentModels.addAll(it.map { v -> AttachmentModel(null, v) })
            }
            attachmentAdapter.setNewData(attachmentModels)
            // The click reads the url by position from this adapter's data, so positions follow
            // the images-then-videos order; url!! requires every attachment to carry a url.
            attachmentAdapter.setOnItemClickListener { _, _, position ->
                if(attachmentAdapter.data[position].url.isVideoSource()){
                    VideoActivity.start(context, attachmentAdapter.data[position].url!!)
                }else{
                    ImageActivity.start(this.context,arrayListOf(attachmentAdapter.data[position].url!!))
                }
            }
            this.adapter = attachmentAdapter
            // Views are recycled, so drop a previously added decoration before adding it again
            attachmentItemDecoration.removeFrom(findViewById(R.id.rv_attachment))
            attachmentItemDecoration.addTo(findViewById(R.id.rv_attachment))
        }
    }
}
