package com.iot.inspection.base

import android.os.Bundle

/**
 * A screen with a presenter: initView runs initViews, then the presenter follows the screen's
 * onCreate, onResume and onDestroy.
 */
abstract class BaseMVPActivity<P : BasePresenter<*>> : BaseActivity() {

    abstract fun getPresenter(): P

    abstract fun initViews(savedInstanceState: Bundle?)

    override fun initView(savedInstanceState: Bundle?) {
        initViews(savedInstanceState)
        getPresenter().onCreate()
    }

    override fun onResume() {
        super.onResume()
        getPresenter().onResume()
    }

    override fun onDestroy() {
        getPresenter().onDestroy()
        super.onDestroy()
    }
}
