/*
 * Displays one check item's recorded problem: its name and remark, the first question's remark, a
 * grid of that question's problems and a grid of its image and video attachments. Assigning
 * checkItem rebuilds both grids from the model, and taps on an attachment go out through
 * attachmentClickCallback with the position and its model.
 */
package com.iot.inspection.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fondesa.recyclerviewdivider.DividerDecoration
import com.iot.inspection.R
import com.iot.inspection.ext.viewGone
import com.iot.inspection.page.inspection.checklist.InspectionCheckListActivity
import com.iot.inspection.page.inspectiontask.CheckItemModel
import com.iot.inspection.page.problemsubmit.AttachmentModel
import com.iot.inspection.page.problemsubmit.ProblemSubmitActivity

class CheckItemErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Receives the tapped position and the AttachmentModel at that position in the attachment
     * adapter; while null, taps do nothing.
     */
    var attachmentClickCallback: ((Int, AttachmentModel)->Unit)? = null

    /**
     * Each assignment re-runs initView, even for the same object; assigning null leaves whatever
     * was shown before unchanged.
     */
    var checkItem: CheckItemModel? = null
        set(value) {
            field = value
            initView()
        }

    /**
     * Each RecyclerView gets its own decoration instance, both with the same spacing.
     */
    private val attachmentItemDecoration by lazy {
        DividerDecoration.builder(context)
            .size(4,1)
            .asSpace()
            .build()
    }

    private val problemItemDecoration by lazy {
        DividerDecoration.builder(context)
            .size(4,1)
            .asSpace()
            .build()
    }

    /**
     * Inflating in init means the child views exist before the checkItem setter looks them up.
     */
    init {
        inflate(context, R.layout.view_check_item_error, this)
    }

    private fun initView() {
        checkItem?.let { checkItem ->
            val currentQuestion = checkItem.question?.let {
                if (it.isEmpty()) {
                    null
                } else {
                    it[0]
                }
            }
            findViewById<TextView>(R.id.tv_check_name).text = "${checkItem.checkItemName}-${checkItem.remark}"
            // A null or empty question remark leaves the TextView's earlier text in place.
            currentQuestion?.remark?.let {
                if (it.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_question_remark).text = currentQuestion.remark
                }
            }
            findViewById<android.view.View>(R.id.ll_desc).viewGone { checkItem.remark.isNullOrEmpty() }
            findViewById<RecyclerView>(R.id.rv_problem).apply {
                layoutManager = GridLayoutManager(this.context,3)
                val adapterProblem = InspectionCheckListActivity.QuestionAdapter()
                // The selected set is built from the same list that becomes the adapter data, so
                // every shown problem is in it.
                adapterProblem.selectedQuestions = (currentQuestion?.getQuestionList()?.toHashSet() ?: hashSetOf())
                currentQuestion?.let {
                    adapterProblem.setNewData(it.getQuestionList())
                }
                adapter = adapterProblem
                // Removing before adding stops repeated initView calls from stacking the same
                // spacing decoration on this RecyclerView.
                problemItemDecoration.removeFrom(findViewById(R.id.rv_problem))
                problemItemDecoration.addTo(findViewById(R.id.rv_problem))
            }

            findViewById<RecyclerView>(R.id.rv_attachment).apply {
                layoutManager = GridLayoutManager(this.context,3)
                val adapterAttachment = ProblemSubmitActivity.AttachmentAdapter()
                val attachmentList = mutableListOf<AttachmentModel>()
                currentQuestion?.let {
                    // Images are added before videos, so click positions index that combined
                    // order, and each AttachmentModel gets null as its first argument.
                    if (it.getImageList().isNullOrEmpty().not()) {
                        attachmentList.addAll(it.getImageList()!!.map {AttachmentModel(null, it)})
                    }
                    if (it.getVideoList().isNullOrEmpty().not()) {
                        attachmentList.addAll(it.getVideoList()!!.map {AttachmentModel(null, it)})
                    }
                }
                adapterAttachment.setNewData(attachmentList)
                // Reading adapterAttachment.data at click time ties the position to the list set
                // just above.
                adapterAttachment.setOnItemClickListener { _, _, position ->
                    attachmentClickCallback?.invoke(position, adapterAttachment.data[position])
                }
                adapter = adapterAttachment
                attachmentItemDecoration.removeFrom(findViewById(R.id.rv_attachment))
                attachmentItemDecoration.addTo(findViewById(R.id.rv_attachment))
            }
        }
    }


}
