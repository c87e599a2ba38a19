/*
 * Builds a screen where a problem found during an inspection task is described, given photo or
 * video attachments, and reported through the presenter. The task comes in as a parcelable extra
 * put there by start. The first cell of the attachment grid is a placeholder that opens media
 * selection, and every later cell holds a real attachment. Attachments arrive either from the
 * gallery picker callback or from the watermark screen through onActivityResult, and both paths
 * append to the same adapter list. Submitting needs a non-empty description and sends every item
 * after the placeholder; createSuccess leaves the screen.
 */
package com.iot.inspection.page.inspection.problems.create

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.fondesa.recyclerviewdivider.DividerDecoration
import com.google.android.material.textfield.TextInputEditText
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.ext.Permission
import com.iot.inspection.ext.isVideoSource
import com.iot.inspection.page.common.img.ImageActivity
import com.iot.inspection.page.common.video.VideoActivity
import com.iot.inspection.page.inspection.watermark.WaterMarkPictureActivity
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.page.problemsubmit.AttachmentModel
import com.iot.inspection.page.problemsubmit.ProblemSubmitActivity
import com.iot.inspection.utils.GlideEngine
import com.iot.inspection.utils.MediaUtils.mimeType
import com.iot.inspection.widget.SelectCameraTypeBottomPop
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import timber.log.Timber
import java.io.File

class CreateProblemActivity : BaseMVPActivity<CreateProblemPresenter>() {

    /**
     * Resolved lazily on first use. The !! throws if the activity was launched without the extra,
     * so launch it through start, which sets TASK_KEY.
     */
    private val task by lazy { intent.getParcelableExtra<InspectionTaskModel>(TASK_KEY)!! }

    private val presenter: CreateProblemPresenter = run { CreateProblemPresenter(this) }

    override fun getPresenter() = presenter

    /**
     * Index 0 is an AttachmentModel with a null path that acts as the add button. The click
     * handler and the submit sublist both assume it stays at index 0.
     */
    private val attachmentAdapter by lazy {
        ProblemSubmitActivity.AttachmentAdapter(true).apply {
            setNewData(mutableListOf(AttachmentModel(null, null)))
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        baseHeader?.apply {
            setBackgroundResource(R.color.white)
            setHeadTitle(App.app.getString(R.string.create_problem_title))
        }

        val rvAttachment = findViewById<RecyclerView>(R.id.rv_attachment)

        // Four attachment cells per row.
        val layoutManager = GridLayoutManager(this@CreateProblemActivity, 4)
        rvAttachment.layoutManager = layoutManager
        attachmentAdapter.setOnItemClickListener { _, _, position ->
            when (position) {
                // Tapping the placeholder hides the keyboard first. Media selection then runs only
                // from inside the camera permission callback.
                0 -> {
                    KeyboardUtils.hideSoftInput(this)
                    Permission.checkAppCameraPermission(this) {
                        selectMedia()
                    }
                }
                else -> {
                    // Cells past the placeholder got their path from gallery or watermark results,
                    // and the !! relies on that. Video paths open the player; any other path opens
                    // the image viewer as a one-element list.
                    if (attachmentAdapter.data[position].path.isVideoSource()) {
                        VideoActivity.start(
                            this@CreateProblemActivity,
                            attachmentAdapter.data[position].path!!
                        )
                    } else {
                        ImageActivity.start(
                            this@CreateProblemActivity,
                            arrayListOf(attachmentAdapter.data[position].path!!)
                        )
                    }
                }
            }
        }
        attachmentAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.img_remove -> {
                    // Removing an item shifts the later ones down. The child view ids are
                    // compared, so other child clicks do nothing.
                    attachmentAdapter.remove(position)
                }
                else -> {
                }
            }
        }
        rvAttachment.adapter = attachmentAdapter
        val divider = DividerDecoration.builder(this)
            .asSpace()
            .size(15, 1)
            .build()
        divider.addTo(findViewById(R.id.rv_attachment))

        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            if (checkProblem()) {
                presenter.reportProblem(
                    task,
                    findViewById<TextInputEditText>(R.id.et_problem_desc).text.toString(),
                    findViewById<TextInputEditText>(R.id.et_problem_remark).text.toString(),
                    if (attachmentAdapter.itemCount > 1) {
                        // The placeholder is dropped from the submission. For example, with the
                        // placeholder plus two media items, itemCount is 3 and indices 1 and 2 are
                        // sent.
                        attachmentAdapter.data.subList(1, attachmentAdapter.itemCount)
                    } else {
                        // Only the placeholder is present, so no attachments are reported.
                        emptyList<AttachmentModel>()
                    }
                )
            }
        }
    }

    /**
     * Returns false and shows a toast when the description is empty. Only emptiness is checked, so
     * a description of spaces passes.
     */
    private fun checkProblem(): Boolean {
        if (findViewById<TextInputEditText>(R.id.et_problem_desc).text.toString().isEmpty()) {
            Toast.makeText(
                App.app.applicationContext,
                App.app.getString(R.string.input_problem_desc),
                Toast.LENGTH_SHORT
            )
                .show()
            return false
        }
        return true
    }

    private fun selectMedia() {
        SelectCameraTypeBottomPop(this).showPop { type ->
            // Type 3 picks from the gallery, the other types open the watermark screen
            if (type == SelectCameraTypeBottomPop.GALLERY) {
                // The picker is set to single selection with its in-picker camera turned off. It
                // shows both images and videos and caps recording at 600 seconds.
                PictureSelector.create(this@CreateProblemActivity)
                    .openGallery(PictureMimeType.ofAll())
                    .theme(R.style.picture_WeChat_style)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .isCamera(false)
                    .recordVideoSecond(600)
                    .selectionMode(PictureConfig.SINGLE)
                    .isWithVideoImage(true)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia>?) {
                            // A null or empty result adds nothing. Otherwise each LocalMedia
                            // becomes an AttachmentModel that keeps its path and the LocalMedia
                            // itself, and the batch is appended after the existing items.
                            if (!result.isNullOrEmpty()) {
                                val attachmentModels =
                                    ArrayList<AttachmentModel>(result.size)
                                for (localMedia in result) {
                                    AttachmentModel(localMedia.path, null).apply {
                                        this.localMedia = localMedia
                                        attachmentModels.add(this)
                                    }
                                }
                                attachmentAdapter.addData(attachmentModels)
                            }
                        }

                        override fun onCancel() {
                        }
                    })
            } else {
                // The camera type, the task and the description as typed so far are handed to the
                // watermark screen. Its output comes back through onActivityResult.
                WaterMarkPictureActivity.start(
                    this@CreateProblemActivity,
                    type,
                    task,
                    findViewById<TextInputEditText>(R.id.et_problem_desc).text.toString()
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 100 carries a file path in "result_data"
        if (resultCode == 100) {
            Timber.d("onActivityResult--->")
            data?.getStringExtra(WaterMarkPictureActivity.KEY_RESULT_DATA)?.let {
                // An empty path is ignored, so nothing is added.
                if (it.isNotEmpty()) {
                    val file = File(it)
                    // Anything not reported as image/ is treated as a video and given a duration
                    // from MediaPlayer, prepared to read it and released after.
                    val isImage = file.mimeType.startsWith("image/")
                    // A player is created and given the data source even for images. Only
                    // non-images are prepared, so only they have a readable duration.
                    val player = MediaPlayer()
                    player.setDataSource(it)
                    if (!isImage) player.prepare()
                    val localMedia = LocalMedia().apply {
                        path = it
                        // Images get a duration of 0; videos get the player's reported duration as
                        // a Long.
                        duration = if (isImage) 0 else player.duration.toLong()
                        chooseModel = 1
                        mimeType = file.mimeType
                        fileName = file.name
                    }
                    // Released once the duration has been copied into localMedia, so the player is
                    // not kept beyond this block.
                    player.release()
                    // Appended in the same shape as gallery items, so preview and submission treat
                    // both sources alike.
                    attachmentAdapter.addData(AttachmentModel(localMedia.path, null).apply {
                        this.localMedia = localMedia
                    })
                }
            }
        }
    }

    override fun getLayoutRes() = R.layout.activity_create_problem

    companion object {

        private const val TASK_KEY = "TASK_KEY"

        /**
         * Packs the task under TASK_KEY, which is the key the lazy task property reads.
         */
        @JvmStatic
        fun start(context: Context, task: InspectionTaskModel) {
            Intent(context, CreateProblemActivity::class.java)
                .putExtra(TASK_KEY, task)
                .run {
                    context.startActivity(this)
                }
        }
    }

    fun createSuccess() {
        // Leaves the screen through normal back navigation after a successful report.
        onBackPressed()
    }
}
