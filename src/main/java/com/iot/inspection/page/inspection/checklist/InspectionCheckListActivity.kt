/*
 * Shows the check items of one inspection task and lets the user mark each item normal or faulty,
 * write a description, tick problem questions, attach photos or videos and submit it. The
 * presenter loads the items and the shared question list and calls back into loadCheckItemsSuccess
 * and loadQuestionsSuccess, which fill CheckItemAdapter. Row clicks and the nested question and
 * attachment grids report back through two callbacks set on the adapter. The activity then opens
 * either the gallery picker, which appends media at once, or WaterMarkPictureActivity, whose
 * result comes back in onActivityResult. selectPosition and selectChildPosition carry the target
 * row across that round trip, so they must be set before the launch.
 */
package com.iot.inspection.page.inspection.checklist

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fondesa.recyclerviewdivider.BaseDividerItemDecoration
import com.fondesa.recyclerviewdivider.DividerDecoration
import com.google.android.material.textfield.TextInputEditText
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.base.QuestionModel
import com.iot.inspection.ext.Permission
import com.iot.inspection.ext.isVideoSource
import com.iot.inspection.page.common.img.ImageActivity
import com.iot.inspection.page.common.video.VideoActivity
import com.iot.inspection.page.inspection.watermark.WaterMarkPictureActivity
import com.iot.inspection.page.inspectiontask.CheckItemModel
import com.iot.inspection.page.inspectiontask.CheckItemState
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.page.problemsubmit.AttachmentModel
import com.iot.inspection.page.problemsubmit.ProblemSubmitActivity
import com.iot.inspection.utils.GlideEngine
import com.iot.inspection.utils.MediaUtils.mimeType
import com.iot.inspection.widget.CheckItemErrorView
import com.iot.inspection.widget.HeaderView
import com.iot.inspection.widget.SelectCameraTypeBottomPop
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import java.io.File
import java.util.ArrayList
import java.util.HashSet
import timber.log.Timber

class InspectionCheckListActivity : BaseMVPActivity<InspectionCheckListPresenter>() {

    /**
     * Read on first access; the !! means a start without a KEY_DATA extra fails there, so the
     * screen should be opened through start().
     */
    private val data by lazy {
        intent.getParcelableExtra<InspectionTaskModel>(KEY_DATA)!!
    }

    companion object {
        private const val KEY_DATA = "KEY_DATA"

        @JvmStatic
        fun start(context: Context, data: InspectionTaskModel) {
            val intent =
                Intent(context, InspectionCheckListActivity::class.java).putExtra(KEY_DATA, data)
            context.startActivity(intent)
        }
    }

    /**
     * Wires the list and header first, then asks the presenter for items and questions; both
     * results arrive later through the success methods.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        setShowBaseHeader(false)
        findViewById<RecyclerView>(R.id.rv_check_item).run {
            layoutManager = LinearLayoutManager(this@InspectionCheckListActivity)
            checkItemAdapter.apply {
                // The radio buttons only flip isError and rebind the row, so the row's error
                // section and checked button follow the model on the next convert.
                setOnItemChildClickListener { adapter, view, position ->
                    when (view.id) {
                        R.id.rb_error -> {
                            checkItemAdapter.data[position].isError = true
                            checkItemAdapter.notifyItemChanged(position)
                        }

                        R.id.rb_normal -> {
                            checkItemAdapter.data[position].isError = false
                            checkItemAdapter.notifyItemChanged(position)
                        }

                        // Sends the whole model, including inputdesc, selectedQuestions and medias
                        // gathered in the row, to the presenter.
                        R.id.tv_commit -> {
                            presenter.commitCheckItem(checkItemAdapter.data[position])
                        }
                    }
                }
            }.also {
                adapter = it
            }
        }

        findViewById<HeaderView>(R.id.headerView).setBackClickListener { onBackPressed() }
        findViewById<HeaderView>(R.id.headerView).setRightTitleClickListener {
            // The right header title asks the presenter to finish the task identified by the
            // ticket number.
            presenter.completeTask(data.ticketNo)
        }

        presenter.loadCheckItem(data.ticketNo)
        presenter.loadQuestions()
    }

    /**
     * The callbacks are set here because they need the activity for permissions and navigation.
     * Positions are adapter positions of the outer list.
     */
    private val checkItemAdapter by lazy {
        CheckItemAdapter(ArrayList()).apply {
            updateAttachmentCallback = { position, childPosition ->
                val model = this.data[position]
                // The first attachment slot opens the camera / gallery picker
                if (childPosition == 0) {
                    // A media count from 0 to 5 still opens the picker, so a row can reach 6
                    // items: at 5 the sixth is added, at 6 this check fails. The picker also opens
                    // only when model.question is null or empty, and only after the camera
                    // permission check passes.
                    if ((model?.medias?.size ?: 0) <= 5) {
                        if (model.question.isNullOrEmpty()) {
                            Permission.checkAppCameraPermission(this@InspectionCheckListActivity) {
                                selectMedia(position, childPosition)
                            }
                        }
                    }
                }
                if (childPosition != 0 && model.state == CheckItemState.STATE_NO_CHECK) {
                    // Slot 0 of the attachment grid is the add placeholder, so child slot n maps
                    // to medias[n - 1]; for example slot 2 shows medias[1]. Previews open only
                    // while the item is in STATE_NO_CHECK.
                    val localMedia = model.medias[childPosition - 1]
                    // Paths judged as video go to the video player, and anything else opens as a
                    // single image.
                    if (localMedia.path.isVideoSource()) {
                        VideoActivity.start(this@InspectionCheckListActivity, localMedia.path)
                    } else {
                        ImageActivity.start(this@InspectionCheckListActivity, arrayListOf(localMedia.path))
                    }
                }
            }
            // Toggles one question in the row's set, creating the set when it is null, then stores
            // it back and rebinds the row so the chips redraw.
            checkQuestionCallback = { position, question ->
                val selectedQuestions = this.data[position].selectedQuestions ?: HashSet()
                if (selectedQuestions.contains(question)) {
                    selectedQuestions.remove(question)
                } else {
                    selectedQuestions.add(question)
                }
                this.data[position].selectedQuestions = selectedQuestions
                notifyItemChanged(position)
            }
        }
    }
    private val presenter: InspectionCheckListPresenter = InspectionCheckListPresenter(this)

    /**
     * A null list is ignored and the current rows stay; a non-null list replaces them.
     */
    fun loadCheckItemsSuccess(list: List<CheckItemModel>?) {
        if (list != null) {
            checkItemAdapter.setNewData(list)
        }
    }

    /**
     * Row and attachment slot that a watermark result belongs to, set just before
     * WaterMarkPictureActivity starts. They stay set after a result is handled.
     */
    private var selectPosition: Int? = null
    private var selectChildPosition: Int? = null
    /**
     * The pop-up returns the chosen source. Gallery picks are handled in the picker callback with
     * the captured position; every other choice is passed to WaterMarkPictureActivity together
     * with the task data and the row's current description.
     */
    fun selectMedia(position: Int, childPosition: Int) {
        SelectCameraTypeBottomPop(this).showPop {
            if (SelectCameraTypeBottomPop.GALLERY == it) {
                // Single selection of any image or video type, no camera tile, and a recording
                // limit of 10 * 60 = 600 seconds.
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofAll())
                    .theme(R.style.picture_WeChat_style)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .isCamera(false)
                    .recordVideoSecond(10 * 60)
                    .selectionMode(PictureConfig.SINGLE)
                    .isWithVideoImage(true)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia>?) {
                            if (!result.isNullOrEmpty()) {
                                // A null or empty list is replaced with a new one before
                                // appending, so the picked media go to the end of the row's list.
                                if (checkItemAdapter.data[position].medias.isNullOrEmpty()) {
                                    checkItemAdapter.data[position].medias = ArrayList()
                                }
                                checkItemAdapter.data[position].medias.addAll(result)
                                Timber.w("$result")
                                checkItemAdapter.notifyItemChanged(position)
                            }
                        }

                        override fun onCancel() {

                        }

                    })
                // Returns from the pop-up callback so a gallery pick does not also start the
                // watermark screen.
                return@showPop
            }
            selectPosition = position
            selectChildPosition = childPosition
            WaterMarkPictureActivity.start(
                this,
                it,
                data,
                checkItemAdapter.data[position].inputdesc
            )
        }
    }

    /**
     * The parameter shadows the activity's data property. Every editable row builds its question
     * grid from this one list, so all rows are rebound.
     */
    fun loadQuestionsSuccess(data: QuestionModel) {
        checkItemAdapter.run {
            questions = data.questions
            notifyDataSetChanged()
        }
    }

    override fun getPresenter(): InspectionCheckListPresenter {
        return presenter
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_inspection_check_list
    }

    /**
     * Leaves the screen; nothing else is done here.
     */
    fun completeTask() {
        onBackPressed()
    }

    /**
     * Only result code 100 is handled, and only when a target row was stored by selectMedia.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 100) {
            Timber.d("onActivityResult--->")
            val path = data?.getStringExtra(WaterMarkPictureActivity.KEY_RESULT_DATA)
            if (selectPosition != null && selectChildPosition != null) {
                if (checkItemAdapter.data[selectPosition!!].medias.isNullOrEmpty()) {
                    checkItemAdapter.data[selectPosition!!].medias = ArrayList()
                }
                val file = File(path)
                // Images get a duration of 0. Any other mime type takes its duration from the
                // MediaPlayer, prepared to read it and released after.
                val isImage = file.mimeType.startsWith("image/")
                // The player is used only to read the length of non-image files; prepare() is
                // skipped for images, which get a duration of 0.
                val mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(path)
                if (!isImage) mediaPlayer.prepare()
                checkItemAdapter.data[selectPosition!!].medias.add(
                    LocalMedia().apply {
                        this.path = path
                        duration = if (isImage) 0L else mediaPlayer.duration.toLong()
                        // chooseModel and mimeType are copied onto the new entry along with the
                        // file name.
                        chooseModel = 1
                        mimeType = file.mimeType
                        fileName = file.name
                    }
                )
                // Released after the duration has been read into the LocalMedia entry.
                mediaPlayer.release()
                checkItemAdapter.notifyItemChanged(selectPosition!!)
            }
        }
    }

    /**
     * A chip is drawn as selected, with the selected background and app_blue_5 text, only when its
     * text is in selectedQuestions; with a null set every chip uses the plain look.
     */
    class QuestionAdapter :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_question) {
        var selectedQuestions: HashSet<String>? = null
        override fun convert(helper: BaseViewHolder, item: String?) {
            helper.setText(R.id.tv_question, item ?: "")
                .setBackgroundRes(R.id.tv_question, selectedQuestions?.let {
                    if (it.contains(item)) R.drawable.question_bg_shape_selected else R.drawable.question_bg_shape
                } ?: R.drawable.question_bg_shape)
                .setTextColor(R.id.tv_question, ContextCompat.getColor(mContext, selectedQuestions?.let {
                    if (it.contains(item)) R.color.app_blue_5 else R.color.app_blue_6
                } ?: R.color.app_blue_6))
        }
    }

    /**
     * The view type comes from each CheckItemModel's item type: 0 is the editable row, 1 a
     * title-and-time summary and 2 an error row drawn by CheckItemErrorView.
     */
    class CheckItemAdapter(list: MutableList<CheckItemModel>?) :
        BaseMultiItemQuickAdapter<CheckItemModel, BaseViewHolder>(list) {
        /**
         * Set by the activity; both receive the outer row position from helper.adapterPosition at
         * click time.
         */
        var updateAttachmentCallback: ((position: Int, childPosition: Int) -> Unit)? = null
        var checkQuestionCallback: ((position: Int, question: String) -> Unit)? = null
        /**
         * One spacing decoration with 4dp gaps, shared by every attachment grid and built on first
         * bind.
         */
        private val attachmentItemDecoration: BaseDividerItemDecoration by lazy {
            DividerDecoration.builder(mContext)
                .size(4, TypedValue.COMPLEX_UNIT_DIP)
                .asSpace()
                .build()
        }

        var questions: List<String>? = null
        /**
         * The same 4dp spacing for the question grids, kept as a separate instance.
         */
        private val problemItemDecoration: BaseDividerItemDecoration by lazy {
            DividerDecoration.builder(mContext)
                .size(4, TypedValue.COMPLEX_UNIT_DIP)
                .asSpace()
                .build()

        }

        /**
         * These ids must match the item types the models report, or a row has no layout to bind.
         */
        init {
            addItemType(0, R.layout.itme_check_item)
            addItemType(1, R.layout.item_inspection_task_check_item)
            addItemType(2, R.layout.item_inspection_task_check_item_error)
        }

        override fun convert(helper: BaseViewHolder, item: CheckItemModel?) {
            // Null items are skipped without binding.
            item ?: return
            when (helper.itemViewType) {
                0 -> {
                    // The error section's visibility follows isError, and the title joins name and
                    // remark with a dash.
                    helper.setGone(R.id.ll_error, item.isError)
                        .addOnClickListener(R.id.tv_commit)
                        .addOnClickListener(R.id.rb_normal)
                        .addOnClickListener(R.id.rb_error)
                        .setText(R.id.tv_title, "${item.checkItemName}-${item.remark}")
                    helper.getView<TextInputEditText>(R.id.txt_des).run {
                        // The watcher of an earlier bind is kept in the tag and taken off first, so
                        // setText fires none and watchers do not pile up.
                        (tag as? TextWatcher)?.let { removeTextChangedListener(it) }
                        setText(item.inputdesc ?: "")
                        // The watcher writes to data at helper.adapterPosition at the time of
                        // typing. The row it updates is the one the recycled view currently shows,
                        // not the item it was bound with; a view with no position writes nothing.
                        tag = object : TextWatcher {
                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                                if (helper.adapterPosition != RecyclerView.NO_POSITION)
                                    data[helper.adapterPosition].inputdesc = s?.toString() ?: ""
                            }

                            override fun afterTextChanged(s: Editable?) {}

                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        }.also { addTextChangedListener(it) }
                    }
                    // 问题描述
                    val questionRv = helper.getView<RecyclerView>(R.id.question_rv)
                    // Checks the radio button that matches isError, so a recycled view shows this
                    // item's state.
                    val rgState = helper.getView<RadioGroup>(R.id.rg_state)
                    rgState.check(
                        if (item.isError) {
                            R.id.rb_error;
                        } else {
                            R.id.rb_normal;
                        }
                    )
                    // 附件
                    val attachRv = helper.getView<RecyclerView>(R.id.attach_rv)
                    // Every bind makes a new three-column question adapter. Inside it,
                    // data[position] is the clicked question text, because the innermost receiver
                    // is the question adapter.
                    questionRv.run {
                        layoutManager = GridLayoutManager(mContext, 3)
                        adapter = QuestionAdapter().apply {
                            setOnItemClickListener { adapter, view, position ->
                                checkQuestionCallback?.invoke(
                                    helper.adapterPosition,
                                    data[position]
                                )
                            }
                            // Hands over the item's own set, so chips show that row's selection.
                            this.selectedQuestions = item.selectedQuestions
                            this@CheckItemAdapter.questions?.let { setNewData(it) }
                        }
                        // Removing before adding keeps the shared decoration from being stacked
                        // more than once on a recycled grid.
                        problemItemDecoration.run {
                            removeFrom(questionRv)
                            addTo(questionRv)
                        }
                    }

                    attachRv.run {
                        layoutManager = GridLayoutManager(mContext, 3)
                        // Index 0 holds the empty placeholder that acts as the add slot, followed
                        // by one entry per media path, which is why callers subtract 1.
                        adapter = ProblemSubmitActivity.AttachmentAdapter().apply {
                            setNewData(mutableListOf(AttachmentModel(null, null)).apply {
                                if (!item.medias.isNullOrEmpty()) {
                                    addAll(item.medias.map { AttachmentModel(it.path, null) })
                                }
                            })
                            // Sends the outer row position and the grid slot, so slot 0 means add
                            // and other slots mean preview.
                            setOnItemClickListener { adapter, view, position ->
                                updateAttachmentCallback?.invoke(helper.adapterPosition, position)
                            }
                        }
                        attachmentItemDecoration.run {
                            removeFrom(attachRv)
                            addTo(attachRv)
                        }
                    }
                }

                // Summary rows show only the title and update time and register no clicks.
                1 -> helper.setText(R.id.tv_title, "${item.checkItemName}-${item.remark}")
                    .setText(R.id.tv_create_time, item.updateTime ?: "")

                // Error rows pass the whole item to CheckItemErrorView. Its attachment clicks go
                // to the same callback, so the same slot rules apply.
                2 -> {
                    helper.setText(R.id.tv_create_time, item.updateTime ?: "")
                    val view = helper.getView<CheckItemErrorView>(R.id.item_error)
                    view.run {
                        checkItem = item
                        attachmentClickCallback = { position, _ ->
                            updateAttachmentCallback?.invoke(helper.adapterPosition, position)
                        }
                    }
                }
            }
        }
    }
}
