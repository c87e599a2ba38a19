/*
 * Runs the screen for creating an inspection task. The user enters a name and remark, picks start
 * and end dates from a calendar popup, chooses a route from a spinner filled by the presenter's
 * route LiveData, and toggles facility types in a flexbox grid. initViews wires the listeners and
 * registers the route observer before asking the presenter to load routes, then fills the adapter
 * with fixed facility items. On confirm, checkConfirm must pass before presenter.createTask
 * receives the form values, the chosen route and the selected items. The selection flags live on
 * the adapter's own FacilityItem objects, so that data is what gets submitted.
 */
package com.iot.inspection.page.inspection.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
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
import com.iot.inspection.config.FacilityType
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.TaskCreateMessage
import com.iot.inspection.widget.CalendarSelectPop
import java.util.Calendar

class CreateTaskActivityV2 : BaseMVPActivity<CreateTaskPresenterV2>() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, CreateTaskActivityV2::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutRes() = R.layout.activity_task_create_v2
    override fun getPresenter() = presenter
    /**
     * Built eagerly with this activity as its view, and handed to the base class through
     * getPresenter.
     */
    private val presenter: CreateTaskPresenterV2 = run {
        CreateTaskPresenterV2(this)
    }
    private val itemAdapter by lazy {
        InspectionSelectedItemAdapter()
    }

    /**
     * Both dates stay uninitialized until a date is picked. checkConfirm tests isInitialized
     * before reading them, because reading them earlier would throw.
     */
    private lateinit var startTime: String
    private lateinit var endTime: String
    private var initSpinner = false

    override fun initViews(savedInstanceState: Bundle?) {
        setHeadTitle(App.app.getString(R.string.create_task_title))
        // 巡检项
        findViewById<RecyclerView>(R.id.rv_inspection_item).also {
            val layout = FlexboxLayoutManager(this)
            layout.flexDirection = FlexDirection.ROW
            layout.justifyContent = JustifyContent.FLEX_START
            it.layoutManager = layout
            // Flips the flag on the stored item in place and redraws only that row, so the adapter
            // data always holds the current selection.
            itemAdapter.setOnItemClickListener { adapter, view, position ->
                val item = itemAdapter.data[position]
                itemAdapter.data[position].isSelected = !item.isSelected
                itemAdapter.notifyItemChanged(position)
            }
            it.adapter = itemAdapter
        }
        findViewById<ImageView>(R.id.img_end_time).setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            val dateSelectPop = CalendarSelectPop(this)
            dateSelectPop.showPop { _, year, month, dayOfMonth ->
                val calendar = Calendar.getInstance()
                // Calendar months are zero-based, so month 0 is formatted as "01". The time of day
                // from getInstance is kept, but the pattern drops it.
                calendar.set(year, month, dayOfMonth)
                val time = TimeUtils.date2String(calendar.time, "yyyy-MM-dd")
                // Each tap opens a new popup, and a later pick overwrites the earlier value.
                endTime = time
                findViewById<TextView>(R.id.tv_end_time).text = time
                dateSelectPop.dismiss()
            }
        }
        findViewById<ImageView>(R.id.img_start_time).setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            val dateSelectPop = CalendarSelectPop(this)
            dateSelectPop.showPop { _, year, month, dayOfMonth ->
                val calendar = Calendar.getInstance()
                calendar.set(year, month, dayOfMonth)
                val time = TimeUtils.date2String(calendar.time, "yyyy-MM-dd")
                startTime = time
                findViewById<TextView>(R.id.tv_start_time).text = time
                dateSelectPop.dismiss()
            }
        }
        // Each emission replaces the spinner adapter, so the selection falls back to the first
        // route. The overlay view forwards its clicks to the spinner.
        presenter.inspectionRouteLiveData.observe(this, Observer {
            findViewById<Spinner>(R.id.spinner_point).adapter = ArrayAdapter<String>(this, R.layout.simple_spinner_item, it.map { it.routeName }.toMutableList())
            findViewById<View>(R.id.view).setOnClickListener {
                findViewById<Spinner>(R.id.spinner_point).performClick()
            }
        })
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            if (checkConfirm()) {
                // The route is looked up by the spinner's position in the same LiveData list that
                // filled the spinner. checkConfirm has already rejected a null or empty list
                // before this runs.
                presenter.createTask(
                    "${findViewById<TextInputEditText>(R.id.et_name).text}",
                    "${findViewById<TextInputEditText>(R.id.et_remark).text}",
                    findViewById<CheckBox>(R.id.cb_safe).isChecked,
                    startTime,
                    endTime,
                    presenter.inspectionRouteLiveData.value?.get(
                        findViewById<Spinner>(
                            R.id.spinner_point
                        ).selectedItemPosition
                    )!!,
                    itemAdapter.data.filter { it.isSelected }
                )
            }
        }

        // Requested only after the observer is registered, so the result reaches the spinner.
        presenter.inspectionRoutes()
        // Every item starts unselected. Display names come from FacilityType.desc.
        itemAdapter.setNewData(
            listOf(
                FacilityItem(type = FacilityType.CAMERA, name = FacilityType.desc(FacilityType.CAMERA)),
                FacilityItem(type = FacilityType.OVERFLOW_WELL, name = FacilityType.desc(FacilityType.OVERFLOW_WELL)),
                FacilityItem(type = FacilityType.WATER_QUALITY, name = FacilityType.desc(FacilityType.WATER_QUALITY)),
                FacilityItem(type = FacilityType.OUTLET, name = FacilityType.desc(FacilityType.OUTLET)),
                FacilityItem(type = FacilityType.RIVER, name = FacilityType.desc(FacilityType.RIVER)),
                FacilityItem(type = FacilityType.LAKE, name = FacilityType.desc(FacilityType.LAKE)),
                FacilityItem(type = FacilityType.PIPELINE, name = FacilityType.desc(FacilityType.PIPELINE)),
            )
        )
    }

    /**
     * Runs the checks in order and stops at the first failure with a single toast: name, start
     * date, end date, date order, loaded routes, then at least one facility.
     */
    private fun checkConfirm(): Boolean {
        val name = "${findViewById<TextInputEditText>(R.id.et_name).text}"
        if (name.isEmpty()) {
            Toast.makeText(applicationContext, App.app.getString(R.string.input_name), Toast.LENGTH_SHORT).show()
            return false
        }
        if (this::startTime.isInitialized.not()) {
            Toast.makeText(
                applicationContext,
                App.app.getString(R.string.select_start_time),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        if (this::endTime.isInitialized.not()) {
            Toast.makeText(
                applicationContext,
                App.app.getString(R.string.select_end_time),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        // Both strings share the pattern they were written with. Equal dates pass, so a task can
        // start and end on the same day.
        if (TimeUtils.string2Millis(startTime, "yyyy-MM-dd") > TimeUtils.string2Millis(
                endTime,
                "yyyy-MM-dd"
            )
        ) {
            Toast.makeText(
                applicationContext,
                App.app.getString(R.string.time_range_error),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }

        // Covers routes that have not loaded yet or that came back empty, either of which would
        // leave the spinner without a route to submit.
        if (presenter.inspectionRouteLiveData.value.isNullOrEmpty()) {
            Toast.makeText(
                applicationContext,
                App.app.getString(R.string.not_get_inspection_route),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }

        // The same filter is applied again when the items are submitted, so the list sent is never
        // empty.
        if (itemAdapter.data.filter { it.isSelected }.isEmpty()) {
            Toast.makeText(
                applicationContext,
                App.app.getString(R.string.select_inspection_facility),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        return true
    }

    /**
     * Shows the success toast, posts TaskCreateMessage on RxBus for any subscriber, and then
     * closes the screen.
     */
    fun createSuccess() {
        Toast.makeText(applicationContext, App.app.getString(R.string.create_task_success), Toast.LENGTH_SHORT).show()
        RxBus.post(TaskCreateMessage)
        finish()
    }

    /**
     * Only type and name take part in equals and hashCode, because isSelected is declared in the
     * body.
     */
    data class FacilityItem(
        val type: Int,
        val name: String
    ) {
        var isSelected: Boolean = false
    }

    class InspectionSelectedItemAdapter : BaseQuickAdapter<FacilityItem, BaseViewHolder>(R.layout.item_select_inspection_item) {

        /**
         * A null item is drawn with an empty label and an unchecked box. The checkbox only mirrors
         * isSelected, since toggling happens in the activity's item click listener.
         */
        override fun convert(helper: BaseViewHolder?, item: FacilityItem?) {
            helper?.apply {
                setText(R.id.cb_item, item?.name ?: "")
                setChecked(R.id.cb_item, item?.isSelected ?: false)
            }
        }
    }
}
