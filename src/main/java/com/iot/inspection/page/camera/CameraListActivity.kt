/*
 * Shows the cameras in a vertical list and opens a stream player for the tapped one. initViews
 * wires the adapter and subscribes to the presenter's LiveData before it calls queryCameraList
 * last, so any list the presenter posts lands in an adapter that is already attached. Each list
 * that arrives replaces the adapter's data as a whole. Tapping a row passes that camera's
 * cameraAddress to SimpleCameraActivity as the stream URL.
 */
package com.iot.inspection.page.camera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fondesa.recyclerviewdivider.DividerDecoration
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.widget.ItemView

class CameraListActivity : BaseMVPActivity<CameraListPresenter>() {


    private val cameraAdapter by lazy {
        CameraAdapter()
    }
    /**
     * Built once with this activity; getPresenter hands the same instance to the base class.
     */
    private val presenter = CameraListPresenter(this)
    override fun getPresenter() = presenter

    override fun getLayoutRes() = R.layout.activity_camera_list


    override fun initViews(savedInstanceState: Bundle?) {

        val rvCamera = findViewById<RecyclerView>(R.id.rv_camera)

        rvCamera.layoutManager = LinearLayoutManager(this)
        // position indexes the adapter's current data, which is the list last set by the observer.
        cameraAdapter.setOnItemClickListener { _, _, position ->
            SimpleCameraActivity.start(this, cameraAdapter.data[position].cameraAddress)
        }
        rvCamera.adapter = cameraAdapter

        presenter.cameraListLiveData.observe(this, Observer {
            cameraAdapter.setNewData(it)
        })

        // Adds 15dp of empty space before the first row, between rows and after the last row.
        val dividerDecoration = DividerDecoration.builder(this)
            .asSpace()
            .size(15, TypedValue.COMPLEX_UNIT_DIP)
            .showLastDivider().showFirstDivider().build()

        dividerDecoration.addTo(findViewById(R.id.rv_camera))

        presenter.queryCameraList()
    }

    class CameraAdapter : BaseQuickAdapter<Camera, BaseViewHolder>(R.layout.item_camera) {

        override fun convert(helper: BaseViewHolder, item: Camera) {

            helper.getView<ItemView>(R.id.iv_device_code)
                .setSecondText(item.deviceCode)

            helper.getView<ItemView>(R.id.iv_device_name)
                .setSecondText(item.cameraName)

            // A null remark is shown as an empty string.
            helper.getView<ItemView>(R.id.iv_remark)
                .setSecondText(item.remark ?: "")
        }
    }


    companion object {

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, CameraListActivity::class.java))
        }
    }

}
