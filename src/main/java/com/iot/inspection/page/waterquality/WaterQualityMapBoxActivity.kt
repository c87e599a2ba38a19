/*
 * Shows a water-quality inspection task's resource point on a Mapbox map and drives the inspection
 * through the presenter. The task model arrives as a parcelable extra via start(). When the map is
 * ready, the presenter is asked for the point resource and answers through
 * queryPointResourceSuccess. The control button either shows stored readings (processTag 2) or
 * opens the loading dialog and starts the inspection. The presenter then calls initWaterData with
 * readings, resendCount while retrying, and reportSuccess after the popup's report is submitted.
 */
package com.iot.inspection.page.waterquality

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.MapBaseMvpActivity
import com.iot.inspection.config.WaterQualityModel
import com.iot.inspection.widget.HeaderView
import com.iot.inspection.widget.LoadingDialog
import com.iot.inspection.widget.WaterQualityDataPop
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap

class WaterQualityMapBoxActivity : MapBaseMvpActivity<WaterQualityMapBoxPresenter>() {

    companion object {
        private const val KEY_DATA = "key_data"

        //指令重发次数上限
        private const val RESEND_COUNT = 3L

        @JvmStatic
        fun start(context: Context, model: WaterQualityTaskModel) {
            context.startActivity(
                Intent(
                    context,
                    WaterQualityMapBoxActivity::class.java
                ).putExtra(KEY_DATA, model)
            )
        }
    }

    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this, R.style.LoadingDialog)
    }

    /**
     * The report callback sends the ticket number with the readings last stored by initWaterData,
     * so waterData must be set before the popup can report.
     */
    private val waterQualityDataPop: WaterQualityDataPop by lazy {
        WaterQualityDataPop(this).apply {
            setReportCallBack {
                presenter.reportWaterQuality(data.ticketNo, waterData)
            }
        }
    }

    val data: WaterQualityTaskModel by lazy {
        // Throws if the activity is launched without the extra, which is why launching goes
        // through start.
        intent.getParcelableExtra(KEY_DATA)!!
    }

    private val presenter = WaterQualityMapBoxPresenter(this)

    override fun getPresenter() = presenter

    /**
     * Set in onMapInitialized; queryPointResourceSuccess depends on it, and it is only reached
     * after the resource request made there.
     */
    private lateinit var mapboxMap: MapboxMap

    private lateinit var waterData: WaterQualityModel

    override fun getLayoutRes(): Int = R.layout.activity_water_quality_map_box

    override fun getMapView(): MapView = findViewById(R.id.map_view)

    override fun onMapInitialized(mapboxMap: MapboxMap) {
        this.mapboxMap = mapboxMap
        presenter.waterQualityPointResource(data.resourceID)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        setShowBaseHeader(false)
        presenter.initBus()
        findViewById<HeaderView>(R.id.header).setBackClickListener { onBackPressed() }
        // processTag 2 labels the button as report, any other value as start.
        data?.let {
            findViewById<TextView>(R.id.tv_control).text =
                if (it.processTag == 2) "报告" else "开始"
        }
        findViewById<TextView>(R.id.tv_control).setOnClickListener {
            // With processTag 2 the readings already held by the task are shown, each missing
            // value becoming 0.0, and no inspection is started.
            if (data.processTag == 2) {
                initWaterData(
                    WaterQualityModel(
                        PH = data.PH ?: 0.0,
                        ZS = data.ZS ?: 0.0,
                        COD = data.COD ?: 0.0,
                        NH4 = data.NH4 ?: 0.0,
                        ORP = data.ORP ?: 0.0,
                        cond = data.cond ?: 0.0,
                        temp = data.temp ?: 0.0,
                        doVal = data.doVal ?: 0.0
                    )
                )
                return@setOnClickListener
            }
            loadingDialog.show()
            presenter.startInspection(data)
        }
        // Tasks with processTag 2 open the readings popup immediately, without a button press.
        if (data?.processTag == 2) {
            initWaterData(
                WaterQualityModel(
                    PH = data.PH ?: 0.0,
                    ZS = data.ZS ?: 0.0,
                    COD = data.COD ?: 0.0,
                    NH4 = data.NH4 ?: 0.0,
                    ORP = data.ORP ?: 0.0,
                    cond = data.cond ?: 0.0,
                    temp = data.temp ?: 0.0,
                    doVal = data.doVal ?: 0.0
                )
            )
        }
    }

    //显示指令重发次数
    private fun showResendCount(count: Int) {
        // The format string receives the current attempt and the limit as its two arguments.
        loadingDialog.text = String.format(App.app.getString(R.string.resend_water_quality),count, RESEND_COUNT.toInt())
    }

    override fun onDestroy() {
        super.onDestroy()
        if (waterQualityDataPop.isShowing) {
            waterQualityDataPop.dismiss()
        }
    }

    /**
     * 展示水质指标
     */
    fun initWaterData(
        waterData: WaterQualityModel,
        electricity: Int? = null,
        battery: Double? = null
    ) {
        // Ends the wait that the control button opened before presenter.startInspection.
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        this.waterData = waterData
        waterQualityDataPop.waterQualityModel = waterData
        waterQualityDataPop.setBattery(battery)
        // The popup gets the task's processTag as its state.
        waterQualityDataPop.taskState = data.processTag
        waterQualityDataPop.showPopupWindow()
    }

    /**
     * 上报成功，关闭当前界面
     */
    fun reportSuccess() {
        onBackPressed()
    }

    //指令重发次数回调
    fun resendCount(count: Long?) {
        count?.apply {
            // The count is shown one-based: count 0 displays 1, and count 2 displays 3, where 2 +
            // 1 equals RESEND_COUNT, so the dialog closes and presenter.sendEnd is called.
            showResendCount(this.toInt() + 1)
            //重发达到上限，结束指令
            if (this + 1 == RESEND_COUNT) {
                loadingDialog.dismiss()
                presenter.sendEnd()
            }
        }
    }

    fun queryPointResourceSuccess(model: WaterQualityResourceModel?) {
        model?.run {
            val coords = this.coordsModel.coordinates
            // Coordinates are stored longitude first, so the two indexes are swapped to build the
            // LatLng.
            val point = LatLng(coords[1], coords[0])
            this@WaterQualityMapBoxActivity.mapboxMap.addMarker(
                MarkerOptions()
                    .position(point)
                    .icon(
                        IconFactory.getInstance(this@WaterQualityMapBoxActivity)
                            .fromBitmap(createResourceIcon(this.resourceName ?: ""))
                    )
            )

            // The camera is centred on the new marker at zoom 13.
            this@WaterQualityMapBoxActivity.mapboxMap.cameraPosition =
                CameraPosition.Builder()
                    .target(point)
                    .zoom(13.0)
                    .build()
        }
    }

    private fun createResourceIcon(title: String): Bitmap {
        // The marker layout is inflated without a parent, filled with the point image and the
        // resource name (empty when null), then rendered to a bitmap by ConvertUtils for the map
        // icon.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_resource_marker, null)
        view.findViewById<ImageView>(R.id.img_type).setImageResource(R.mipmap.point)
        view.findViewById<TextView>(R.id.tv_title).setText(title)
        return ConvertUtils.view2Bitmap(view)
    }

}
