/*
 * Shows a form for creating an inspection plan and sends it to the presenter. The presenter loads
 * inspection items and inspection points into LiveData, and this activity observes them. Items
 * fill a wrapping list of toggleable checkboxes, and points fill a spinner. Two calendar popups
 * set the start and end dates as "yyyy-MM-dd" strings, and each picker is handed the other's
 * chosen date. Confirm runs checkConfirm first, then passes the form values to createTask.
 * createSuccess shows a toast, posts TaskCreateMessage on RxBus and closes the screen.
 */
package com.iot.inspection.page.inspection.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CalendarView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.textfield.TextInputEditText
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.TaskCreateMessage
import com.iot.inspection.page.inspection.InspectionItemModel
import com.iot.inspection.page.map.InspectionPointModel
import com.iot.inspection.widget.CalendarSelectPop

/**
 * 创建巡检计划
 */
class CreateTaskActivity : BaseMVPActivity<CreateTaskPresenter>() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Launches the screen with no extras, so the form always starts empty.
            context.startActivity(Intent(context, CreateTaskActivity::class.java))
        }
    }

    /**
     * Both dates stay uninitialized until their picker fires, and checkConfirm uses isInitialized
     * to tell whether a date was chosen.
     */
    private lateinit var startTime: String
    private lateinit var endTime: String

    /**
     * The isSelected flags on this adapter's data are the only record of which items the user
     * picked, and checkConfirm and the confirm handler both read them.
     */
    private val itemAdapter: InspectionSelectedItemAdapter by lazy { InspectionSelectedItemAdapter() }

    private var initSpinner = false

    /**
     * Built during construction with this activity, so it already exists when initViews registers
     * observers on its LiveData.
     */
    private val presenter: CreateTaskPresenter = CreateTaskPresenter(this)

    private val layoutRes: Int = R.layout.activity_task_create

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun getPresenter(): CreateTaskPresenter {
        return presenter
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setHeadTitle(App.app.getString(R.string.create_task_title))
        val rv: RecyclerView = findViewById(R.id.rv_inspection_item)
        // Items are laid out in rows that wrap and line up against the end edge.
        FlexboxLayoutManager(this).also {
            it.flexDirection = FlexDirection.ROW
            it.justifyContent = JustifyContent.FLEX_END
            rv.layoutManager = it
        }
        // Flips the flag in place and redraws only that row; the selection is read back from the
        // adapter data when the user confirms.
        itemAdapter.setOnItemClickListener { adapter, view, position ->
            val item = itemAdapter.data[position]
            itemAdapter.data[position].isSelected = !item.isSelected
            itemAdapter.notifyItemChanged(position)
        }
        rv.adapter = itemAdapter
        // Each emission replaces the whole adapter list, and what shows as checked comes from the
        // new models' own isSelected values.
        presenter.inspectionItemsLiveData.observe(this, Observer<List<InspectionItemModel>> {
            itemAdapter.setNewData(it)
        })
        findViewById<ImageView>(R.id.img_end_time).setOnClickListener {
            val pop = CalendarSelectPop(this)
            // Passes the start date as the first argument, or null if none is picked yet; the
            // start picker below passes the end date as its second argument instead.
            pop.showPop(
                if (this::startTime.isInitialized && startTime.isNotEmpty()) TimeUtils.string2Date(startTime, "yyyy-MM-dd") else null,
                null,
                CalendarView.OnDateChangeListener { _, year, month, dayOfMonth ->
                    // CalendarView months are zero-based
                    val time = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth)
                    // Passed as-is to createTask and, when set, parsed back as the start picker's
                    // second argument.
                    endTime = time
                    findViewById<TextView>(R.id.tv_end_time).apply {
                        text = time
                    }
                    // The popup closes as soon as a date is picked, so one popup handles exactly
                    // one choice.
                    pop.dismiss()
                })
        }

        findViewById<ImageView>(R.id.img_start_time).setOnClickListener {
            val pop = CalendarSelectPop(this)
            pop.showPop(
                null,
                if (this::endTime.isInitialized && endTime.isNotEmpty()) TimeUtils.string2Date(endTime, "yyyy-MM-dd") else null,
                CalendarView.OnDateChangeListener { _, year, month, dayOfMonth ->
                    // CalendarView months are zero-based
                    val time = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth)
                    // Like endTime; it is parsed with "yyyy-MM-dd" when the end picker opens, and
                    // an empty string passes null instead.
                    startTime = time
                    findViewById<TextView>(R.id.tv_start_time).apply {
                        text = time
                    }
                    pop.dismiss()
                })
        }
        // Rebuilds the spinner with point names in the same order as the LiveData list, so
        // selectedItemPosition can index straight into that list at confirm.
        presenter.inspectionPointsLiveData.observe(this, Observer<List<InspectionPointModel>> {
            findViewById<Spinner>(R.id.spinner_point).apply {
                adapter = ArrayAdapter(this@CreateTaskActivity, R.layout.simple_spinner_item, it.map { item -> item.patrolPointName }.toMutableList())
            }
            // The overlay view forwards taps to the spinner so it opens from anywhere in the row.
            findViewById<View>(R.id.view).setOnClickListener {
                findViewById<Spinner>(R.id.spinner_point).performClick()
            }
        })
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            if (checkConfirm()) {
                // The !! on the point lookup depends on checkConfirm having already rejected a
                // null or empty point list.
                presenter.createTask(
                    name = findViewById<TextInputEditText>(R.id.et_name).text.toString(),
                    remark = findViewById<TextInputEditText>(R.id.et_remark).text.toString(),
                    safe = findViewById<CheckBox>(R.id.cb_safe).isChecked,
                    startTime = startTime,
                    endTime = endTime,
                    item = presenter.inspectionPointsLiveData.value?.let {
                        val position = findViewById<Spinner>(R.id.spinner_point).selectedItemPosition
                        it[position]
                    }!!,
                    selectItem = itemAdapter.data.filter { it.isSelected }
                )
            }
        }
        // Loads start only after every observer above is registered.
        presenter.inspectionItemList()
        presenter.inspectionPoints()
    }

    /**
     * Runs the checks in order, and the first one that fails shows its own toast and returns
     * false. For example, a missing name is reported before a missing start date.
     */
    private fun checkConfirm(): Boolean {
        if (findViewById<TextInputEditText>(R.id.et_name).text.toString().isEmpty()) {
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.input_name), Toast.LENGTH_SHORT).show()
            return false
        } else if (!this::startTime.isInitialized) {
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.select_start_time), Toast.LENGTH_SHORT).show()
            return false
        } else if (!this::endTime.isInitialized) {
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.select_end_time), Toast.LENGTH_SHORT).show()
            return false
        } else if (itemAdapter.data.filter { it.isSelected }.isEmpty()) {
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.select_inspection_item), Toast.LENGTH_SHORT).show()
            return false
        } else if (presenter.inspectionPointsLiveData.value == null || presenter.inspectionPointsLiveData.value!!.isEmpty()) {
            Toast.makeText(App.app.applicationContext, App.app.getString(R.string.not_get_inspection_point), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Posts TaskCreateMessage before finishing, so other RxBus subscribers learn that a task was
     * created.
     */
    fun createSuccess() {
        Toast.makeText(App.app.applicationContext, App.app.getString(R.string.create_task_success), Toast.LENGTH_SHORT).show()
        RxBus.post(TaskCreateMessage)
        finish()
    }

    class InspectionSelectedItemAdapter : BaseQuickAdapter<InspectionItemModel, BaseViewHolder>(R.layout.item_select_inspection_item) {
        /**
         * Binds the item name and its selected state to the same checkbox; a null item shows empty
         * text and is left unchecked.
         */
        override fun convert(helper: BaseViewHolder?, item: InspectionItemModel?) {
            helper?.setText(R.id.cb_item, item?.patrolCheckItemName ?: "")?.setChecked(
                R.id.cb_item,
                item?.isSelected ?: false
            )
        }
    }
}
