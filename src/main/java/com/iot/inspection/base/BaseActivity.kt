/*
 * Base class for activities. It picks a shell layout, inflates the subclass layout into the
 * fl_container frame, styles the status bar and wires an optional header, and calls initView last.
 * Subscriptions are collected in one CompositeDisposable that onDestroy disposes; one of them
 * passes each UserInfo event from RxBus to infoRefresh.
 */
package com.iot.inspection.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.BarUtils
import com.iot.inspection.R
import com.iot.inspection.config.BaseLayoutType
import com.iot.inspection.ext.RxBus
import com.iot.inspection.ext.normalScheduler
import com.iot.inspection.ext.viewGone
import com.iot.inspection.page.login.UserInfo
import com.iot.inspection.widget.HeaderView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

abstract class BaseActivity : AppCompatActivity(), IView {

    private var mDisposes: CompositeDisposable? = null
    /**
     * Creates a composite on first access if none exists. onCreate installs a fresh one, so
     * anything added before that point is no longer held here.
     */
    protected val disposes: CompositeDisposable
        get() = mDisposes ?: CompositeDisposable().also {
            mDisposes = it
        }

    protected lateinit var infoRefresh: (userInfo: UserInfo) -> Unit

    /**
     *不需要自定义头部返回该值
     */
    open var baseLayout = 0
    /**
     * 1取activity_base
     * 其他取activity_base_frame
     */
    open var layoutType = BaseLayoutType.TYPE_LINEAR

    protected fun setShowBaseHeader(value: Boolean) {
            baseHeader?.viewGone { !value }
        }

    private var headTitle = ""

    /**
     * The title is stored as well as set, because the header is found by view ID and is absent
     * before setContentView; onCreate applies headTitle again once the header exists.
     */
    protected fun setHeadTitle(value: String) {
            baseHeader?.title = value
            headTitle = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-zero baseLayout overrides everything else. Otherwise only TYPE_LINEAR selects
        // activity_base, and 0 or any other layoutType selects activity_base_frame.
        val layout = when {
            baseLayout != 0 -> baseLayout
            layoutType == 0 -> {
                R.layout.activity_base_frame
            }
            layoutType == BaseLayoutType.TYPE_LINEAR -> {
                R.layout.activity_base
            }
            else -> R.layout.activity_base_frame
        }
        window.setBackgroundDrawableResource(R.color.lineColor)
        setContentView(layout)
        val baseContainer = findViewById<FrameLayout>(R.id.fl_container)
        // The chosen shell must contain fl_container. The subclass layout is inflated with that
        // frame as its parent but not attached, so it gets frame layout params before it is added.
        baseContainer.addView(
            LayoutInflater.from(this).inflate(getLayoutRes(), baseContainer, false)
        )
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, true)
        mDisposes = CompositeDisposable()

        hideSoftInput()

        disposes += RxBus.bus.ofType(UserInfo::class.java).doOnError { it.printStackTrace() }.normalScheduler().subscribe {
            // A subclass that never assigns infoRefresh ignores UserInfo events instead of reading
            // an uninitialized lateinit property.
            if (::infoRefresh.isInitialized) {
                infoRefresh(it)
            }
        }

        baseHeader?.apply {
            title = headTitle
            setBackClickListener {
                onBackPressed()
            }
            setRightClickListener {
            }
        }

        initView(savedInstanceState)
    }

    protected val baseHeader: HeaderView?
        get() = findViewById(R.id.headerView1)

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposes.dispose()
        // A fresh composite replaces the disposed one, so any later access to disposes gets a new,
        // undisposed container.
        mDisposes = CompositeDisposable()
    }

    /**
     * If a subclass overrides instanceState with a Bundle, its entries are merged into outState
     * after the framework's own state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        instanceState?.run {
            outState.putAll(this)
        }
    }

    open val instanceState: Bundle? = null

    /**
     * init with save instance state
     */
    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun getLayoutRes(): Int

    override fun obtainContext(): BaseActivity {
        return this
    }

    fun hideSoftInput() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE)
        if (manager is InputMethodManager && manager.isActive) {
            manager.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
