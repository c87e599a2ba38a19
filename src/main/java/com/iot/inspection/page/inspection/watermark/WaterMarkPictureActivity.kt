/*
 * Captures one photo or video over a live camera preview, with a semi-transparent watermark panel
 * showing the address, coordinates, capture time, task title, responsible staff and remark. It
 * then hands the saved file path back to the caller and closes. Callers launch it through start,
 * which uses startActivityForResult with request code 0; the result comes back with code 100 and
 * the absolute path under KEY_RESULT_DATA. The presenter's cameraStateLiveData drives the shutter:
 * a press moves it from NORMAL or COMPLETE to RECORDING, and the camera callbacks set it back to
 * COMPLETE. Its observer swaps the shutter icon and shows or hides the timer. The last known
 * location is converted to GCJ-02 and reverse-geocoded asynchronously to fill the address lines.
 */
package com.iot.inspection.page.inspection.watermark

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.TimeUtils
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.config.AuthStore
import com.iot.inspection.ext.getFormatTimeCount
import com.iot.inspection.ext.viewGone
import com.iot.inspection.page.common.img.ImageActivity
import com.iot.inspection.page.inspectiontask.CheckItemModel
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.utils.CoordTransform
import com.iot.inspection.utils.MediaUtils.mimeType
import com.luck.picture.lib.PictureSelector
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.FileCallback
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Mode
import kotlinx.android.synthetic.main.activity_inspection_watermark.*
import java.io.File
import java.util.Date
import java.util.UUID
import timber.log.Timber

class WaterMarkPictureActivity : BaseMVPActivity<WaterMarkPicturePresenter>() {

    /**
     * Built lazily, so the listener is only created when a last location exists. On a success code
     * with a non-null result, it fills the address, longitude and latitude lines; any other code
     * leaves those views unchanged.
     */
    private val geocodeSearch by lazy {
        val geocodeSearch = GeocodeSearch(this)
        geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, code: Int) {
                Timber.d("--->${regeocodeResult?.regeocodeAddress}")
                if (code == AMapException.CODE_AMAP_SUCCESS && regeocodeResult != null) {
                    // The coordinates shown come from the query that was sent, so they are the
                    // GCJ-02 converted values, not the raw device location.
                    val point = regeocodeResult.regeocodeQuery?.point ?: return
                    tv_local.text = String.format(
                        App.app.getString(R.string.watermark_address),
                        regeocodeResult.regeocodeAddress.formatAddress
                    )

                    tv_lng.text = String.format(
                        App.app.getString(R.string.watermark_lng), "${point.longitude}°E"
                    )
                    tv_lat.text = String.format(
                        App.app.getString(R.string.watermark_lat), "${point.latitude}°N"
                    )
                }
            }

            // Forward geocoding is never requested here, so this callback has nothing to do.
            override fun onGeocodeSearched(p0: GeocodeResult?, p1: Int) {

            }

        })
        geocodeSearch
    }

    private val presenter: WaterMarkPicturePresenter = run {
        WaterMarkPicturePresenter(this)
    }

    override fun getPresenter() = presenter

    override fun getLayoutRes() = R.layout.activity_inspection_watermark

    /**
     * These extras are read lazily from the launching intent; task and checkItem are null when
     * start was called without them.
     */
    private val task: InspectionTaskModel? by lazy { intent.getParcelableExtra(KEY_TASK_DATA) }

    private val checkItem: String? by lazy { intent.getStringExtra(KEY_ITEM_DATA) }

    /**
     * Falls back to photo mode when the extra is absent.
     */
    private val cameraMode: Int by lazy {
        intent.getIntExtra(KEY_CAMERA_MODE, CAMERA_MODE_PHOTO)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Ties opening and closing the camera to this activity's lifecycle.
        cameraView.setLifecycleOwner(this)

        setShowBaseHeader(false)

        ll_water_mark.alpha = 0.7f

        headerView.setBackClickListener {
            onBackPressed()
        }

        cameraView.apply {
            // Any mode value other than CAMERA_MODE_PHOTO selects video.
            mode = if (cameraMode == CAMERA_MODE_PHOTO) Mode.PICTURE else Mode.VIDEO
            addCameraListener(object : CameraListener() {
                override fun onPictureTaken(result: PictureResult) {
                    super.onPictureTaken(result)
                    presenter.cameraStateLiveData.value = CameraState.COMPLETE
                    // Writes the JPEG under the external pictures directory with a random UUID
                    // name; the callback runs once the write finishes.
                    result.toFile(
                        File(
                            PathUtils.getExternalPicturesPath() + File.separator, UUID.randomUUID()
                                .toString() + ".jpg"
                        ), FileCallback {

                            // A null file means the write failed; the activity then stays open
                            // with the state already COMPLETE, so the shutter can be pressed
                            // again.
                            if (it == null) return@FileCallback

                            // The result must be set before finish so the caller receives the
                            // path.
                            setResult(100, Intent().putExtra(KEY_RESULT_DATA, it.absolutePath))

                            ImageActivity.start(this@WaterMarkPictureActivity, arrayListOf(it.absolutePath))

                            // Registers the new file with the media store so galleries can list
                            // it; the scan result is ignored.
                            MediaScannerConnection.scanFile(
                                App.app,
                                arrayOf(it.path),
                                arrayOf(it.mimeType)
                            ) { _, _ -> }

                            finish()
                        })
                }

                override fun onVideoTaken(result: VideoResult) {
                    super.onVideoTaken(result)
                    Timber.d("--onVideoTaken-->${result.file?.absolutePath}")
                    presenter.cameraStateLiveData.value = CameraState.COMPLETE

                    // This is the file that was passed to takeVideoSnapshot in the click handler.
                    val resultFile: File = result.file
                    setResult(100, Intent().putExtra(KEY_RESULT_DATA, resultFile.absolutePath))
                    // Opens an external player for the recorded video before this screen finishes.
                    PictureSelector.create(this@WaterMarkPictureActivity)
                        .externalPictureVideo(resultFile.absolutePath)

                    MediaScannerConnection.scanFile(
                        App.app,
                        arrayOf(resultFile.path),
                        arrayOf(resultFile.mimeType)
                    ) { _, _ -> }
                    finish()
                }

                override fun onVideoRecordingStart() {
                    super.onVideoRecordingStart()
                    // Starts the presenter's timer, whose ticks arrive through
                    // videoTimingLiveData.
                    presenter.videoTiming()
                    presenter.cameraStateLiveData.value = CameraState.RECORDING
                }

                override fun onVideoRecordingEnd() {
                    super.onVideoRecordingEnd()
                    // Only stops the timer; the state returns to COMPLETE when onVideoTaken
                    // arrives.
                    presenter.stopVideoTiming()
                }
            })
        }

        img_control.setOnClickListener {
            // A press starts a capture only when idle or finished. The capture time ("yyyy.MM.dd
            // HH:mm") is stamped into the watermark at the moment of the press.
            if (presenter.cameraStateLiveData.value == CameraState.NORMAL || presenter.cameraStateLiveData.value == CameraState.COMPLETE) {

                tv_time.text = String.format(
                    App.app.getString(R.string.watermark_time),
                    TimeUtils.date2String(Date(System.currentTimeMillis()), " yyyy.MM.dd HH:mm")
                )

                if (cameraMode == CAMERA_MODE_PHOTO) {
                    cameraView.takePictureSnapshot()
                } else {
                    cameraView.takeVideoSnapshot(
                        File(
                            PathUtils.getExternalMoviesPath() + File.separator, UUID.randomUUID()
                                .toString() + ".mp4"
                        )
                    )
                }
                // Set in both modes so repeated presses are ignored until a callback sets
                // COMPLETE; in photo mode the observer changes no UI for RECORDING.
                presenter.cameraStateLiveData.value = CameraState.RECORDING
            } else if (presenter.cameraStateLiveData.value == CameraState.RECORDING) {
                // In photo mode a press during RECORDING does nothing; in video mode it ends the
                // recording, which leads to onVideoTaken.
                if (cameraMode == CAMERA_MODE_VIDEO) {
                    cameraView.stopVideo()
                }
            }
        }

        presenter.cameraStateLiveData.observe(this, Observer {
            if (it == CameraState.RECORDING) {
                if (cameraMode == CAMERA_MODE_VIDEO) {
                    ll_timing.visibility = View.VISIBLE
                    img_control.setImageResource(R.mipmap.recording)
                }
            }
            if (it == CameraState.NORMAL || it == CameraState.COMPLETE) {
                ll_timing.visibility = View.GONE
                img_control.setImageResource(R.mipmap.take_photo)
            }
        })

        // recording time in seconds, shown as minutes:seconds
        presenter.videoTimingLiveData.observe(this, Observer {
            // Converts seconds to minutes and remaining seconds: for 125, 125000 / 60000 gives 2
            // and 125000 % 3600000 % 60000 / 1000 gives 5. Minutes do not wrap at an hour, so 3700
            // seconds shows 61 minutes.
            if (cameraMode == CAMERA_MODE_VIDEO) {
                tv_timing.text =
                    ((it * 1000L / 60000).toInt().getFormatTimeCount() + ":" + (it * 1000L % 3600000 % 60000 / 1000).toInt().getFormatTimeCount())
            }
        })

        // With no last location, no geocode is sent and the address lines keep their layout text.
        val location = App.app.lastLocation
        if (location != null) {

            // The returned array is used as [longitude, latitude], while LatLonPoint takes
            // latitude first, hence the swapped indices. The query searches a 100 metre radius and
            // uses AMAP coordinates.
            val result =
                CoordTransform.transformWGS84ToGCJ02(location.longitude, location.latitude)
            geocodeSearch.getFromLocationAsyn(
                RegeocodeQuery(
                    LatLonPoint(result[1], result[0]),
                    100.0f,
                    GeocodeSearch.AMAP
                )
            )
        }

        // The task and remark lines are hidden when their extras were not supplied.
        tv_task_name.viewGone { task == null }

        tv_remark.viewGone { checkItem == null }

        task?.run {
            tv_task_name.text = String.format(
                App.app.getString(R.string.watermark_tichcket_title), this.ticketTitle ?: ""
            )
        }

        // When no user is stored, the responsible line keeps its layout text.
        AuthStore.userInfo?.run {
            tv_responsible.text = String.format(
                App.app.getString(R.string.watermark_reponsible), this.staffName ?: ""
            )
        }

        checkItem?.run {
            tv_remark.text = String.format(
                App.app.getString(R.string.watermark_remark), this
            )
        }
    }

    companion object {
        const val CAMERA_MODE_PHOTO = 0

        const val CAMERA_MODE_VIDEO = 1

        private const val KEY_CAMERA_MODE = "camera_mode"

        const val KEY_RESULT_DATA = "result_data"

        private const val KEY_TASK_DATA = "task_data"

        private const val KEY_ITEM_DATA = "item_data"

        @JvmStatic
        fun start(
            context: Activity,
            mode: Int = CAMERA_MODE_PHOTO,
            model: InspectionTaskModel? = null,
            checkItemModel: String? = null
        ) {
            // Optional extras are only put when present, so the lazy getters read null for them;
            // mode is always put.
            val intent = Intent(context, WaterMarkPictureActivity::class.java)
            intent.putExtra(KEY_CAMERA_MODE, mode)
            model?.run {
                intent.putExtra(KEY_TASK_DATA, this)
            }
            checkItemModel?.run {
                intent.putExtra(KEY_ITEM_DATA, this)
            }
            context.startActivityForResult(intent, 0)
        }
    }
}
