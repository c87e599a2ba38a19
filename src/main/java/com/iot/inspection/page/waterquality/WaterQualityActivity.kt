/*
 * Shows one water-quality task on an AMap map. The task arrives as a Parcelable extra. The
 * presenter is asked for the task point's resource and answers through queryPointResourceSuccess,
 * which drops a marker and centres the camera there. Depending on processTag, the control button
 * either opens a data popup at once or shows a loading dialog while the presenter starts the
 * inspection; the presenter later calls initWaterData, resendCount or reportSuccess. MapView
 * lifecycle calls are forwarded from the matching activity callbacks.
 */
package com.iot.inspection.page.waterquality

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.config.WaterQualityModel
import com.iot.inspection.widget.InspectionPointInfoWindowAdapter
import com.iot.inspection.widget.LoadingDialog
import com.iot.inspection.widget.WaterQualityDataPop
import kotlinx.android.synthetic.main.activity_water_quality.*

class WaterQualityActivity : BaseMVPActivity<WaterQualityPresenter>() {
    // This dialog is shown while startInspection runs. It is closed by initWaterData, or when
    // resendCount reaches the limit.
    private val loadingDialog by lazy {
        LoadingDialog(this@WaterQualityActivity, R.style.LoadingDialog)
    }
    private val waterQualityDataPop by lazy {
        WaterQualityDataPop(this@WaterQualityActivity).also {
            // The report callback reads waterData, a lateinit set only in initWaterData right
            // before the popup is shown. The popup should therefore be shown only through that
            // method.
            it.setReportCallBack {
                presenter.reportWaterQuality(data.ticketNo,waterData)
            }
        }
    }
    override fun getPresenter(): WaterQualityPresenter = presenter
    // The presenter is built with this activity so that it can call back into the public methods
    // below.
    private val presenter = WaterQualityPresenter(this)

    companion object{
        private const val KEY_DATA = "key_data"
        // This is the limit of sends, used both in the dialog text and in the stop check in
        // resendCount.
        private const val RESEND_COUNT = 5L

        @JvmStatic
        fun start(context: Context, model: WaterQualityTaskModel){
            context.startActivity(Intent(context, WaterQualityActivity::class.java).putExtra(KEY_DATA,
                model))
        }
    }

    // The extra is read once, on first access, and the `!!` throws if the activity was started
    // without it.
    internal val data by lazy {
        intent.getParcelableExtra<WaterQualityTaskModel>(KEY_DATA)!!
    }

    private val inspectionPointInfoWindowAdapter by lazy {
        InspectionPointInfoWindowAdapter(this@WaterQualityActivity)
    }

    private lateinit var map: AMap




    // Only the location marker is drawn, because the accuracy circle's stroke and fill are
    // transparent. The update interval is 50000 ms.
    private val localStyle by lazy {
        MyLocationStyle().apply {
            myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW)
            interval(50000)
            strokeColor(Color.TRANSPARENT)
            radiusFillColor(Color.TRANSPARENT);
        }
    }
    private lateinit var waterData: WaterQualityModel




    /**
     * 初始化视图
     *
     * @param savedInstanceState
     */
    override fun initViews(savedInstanceState: Bundle?) {
        setShowBaseHeader(false)
        presenter.initBus()

        header.setBackClickListener {
            onBackPressed()
        }
        // MapView.onCreate must receive the saved state before map_view.map is read.
        map_view.onCreate(savedInstanceState)
        if (!this::map.isInitialized){
            map = map_view.map
        }
        data?.run{
            tv_control.text = if (processTag == 2) "报告" else "开始"
        }
        map.setOnMyLocationChangeListener {

        }

        map.uiSettings.apply {
            isMyLocationButtonEnabled = false
            isZoomControlsEnabled = false
        }

        map.myLocationStyle = localStyle
        map.isMyLocationEnabled = true
        map.setInfoWindowAdapter(inspectionPointInfoWindowAdapter)

        tv_control.setOnClickListener {
            // With processTag 2 the task's stored values are shown directly, each null replaced by
            // 0.0. Any other tag starts the inspection, and the presenter is expected to call
            // initWaterData, which closes the loading dialog.
            if (data.processTag == 2){
                initWaterData(
                    WaterQualityModel(
                        data.PH ?: 0.toDouble()
                        , data.ZS ?: 0.toDouble()
                        , data.COD ?: 0.toDouble()
                        , data.NH4 ?: 0.toDouble()
                        , data.ORP ?: 0.toDouble()
                        , data.cond ?: 0.toDouble()
                        , data.temp ?: 0.toDouble()
                        , data.doVal ?: 0.toDouble()
                        )
                )
            }else{
                loadingDialog.show()

                presenter.startInspection(data)
            }
        }

        // A task opened with processTag 2 shows its data popup immediately, passing 10 as the
        // electricity argument.
        if (data.processTag == 2){
            initWaterData(
                WaterQualityModel(
                    data.PH ?: 0.toDouble()
                    , data.ZS ?: 0.toDouble()
                    , data.COD ?: 0.toDouble()
                    , data.NH4 ?: 0.toDouble()
                    , data.ORP ?: 0.toDouble()
                    , data.cond ?: 0.toDouble()
                    , data.temp ?: 0.toDouble()
                    , data.doVal ?: 0.toDouble()
                ),10
            )
        }

        // The marker is not placed here but when the presenter calls queryPointResourceSuccess.
        presenter.waterQualityPointResource(data.resourceID)


    }

    private fun showResendCount(count : Int){
        // The format receives the current send number and the limit, for example 3 and 5.
        loadingDialog.text = String.format(App.app.getString(R.string.resend_water_quality),count,RESEND_COUNT)
    }

    override fun onResume() {
        super.onResume()
        // The MapView needs the activity's resume, pause and destroy forwarded to it.
        map_view.onResume()
    }



    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading isShowing creates the lazy popup if it was never used.
        if (waterQualityDataPop.isShowing){
            waterQualityDataPop.dismiss()
        }
        map_view.onDestroy()

    }

    fun initWaterData(waterData: WaterQualityModel, electricity : Int? = null){
        if (loadingDialog.isShowing) loadingDialog.dismiss()
        this.waterData = waterData
        waterQualityDataPop.waterQualityModel = waterData
        waterQualityDataPop.taskState = data.processTag
        waterQualityDataPop.showPopupWindow()
    }

    fun reportSuccess(){
        onBackPressed()
    }

    @SuppressLint("SetTextI18n")
    fun resendCount(count : Long?){
        count?:return
        // The count is shown plus one, so a count of 0 displays 1 of 5 and a count of 4 displays 5
        // and hits the limit check.
        showResendCount(count.toInt() + 1)
        // The RESEND_COUNT-th (5th) send closes the loading dialog and tells the presenter to stop
        // resending.
        if (count + 1 == RESEND_COUNT){
            loadingDialog.dismiss()
            presenter.sendEnd()
        }
    }

    fun queryPointResourceSuccess(model: WaterQualityResourceModel?){
        model?.run {
            // The coordinates list is read as longitude at index 0 and latitude at index 1. LatLng
            // takes latitude first.
            val lt = LatLng(coordsModel.coordinates?.get(1)!!,coordsModel.coordinates[0])

            val markerOption = MarkerOptions()
            markerOption.position(lt)
            // A null name or remark becomes an empty string for the info window adapter.
            markerOption.title(resourceName?:"")
                .snippet(remark?:"")
            map.addMarker(markerOption)
            /*
     通过设置中心点更新地图中心点
     */
            val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLng(lt)
            // The camera jumps to the marker without animation.
            map.moveCamera(cameraUpdate)
        }


    }

    override fun getLayoutRes(): Int = R.layout.activity_water_quality




}
