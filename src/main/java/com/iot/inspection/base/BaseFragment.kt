/*
 * Base for fragments driven by a presenter: subclasses give the layout and the presenter, and each
 * lifecycle hook calls getPresenter() anew, so the hooks reach one presenter only if it returns
 * the same instance every time.
 */
package com.iot.inspection.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.iot.inspection.page.login.UserInfo

/**
 * A tab with a presenter: it inflates getLayoutRes(), and the presenter follows the view's
 * creation, onResume and onDestroy.
 */
abstract class BaseFragment<P : BasePresenter<*>> : Fragment() {

    /**
     * A read before a subclass assigns this lateinit property throws; nothing in this class sets
     * or calls it.
     */
    protected lateinit var infoRefresh: (userInfo: UserInfo) -> Unit

    abstract fun getPresenter(): P

    abstract fun getLayoutRes(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getPresenter().onCreate()
    }

    override fun onResume() {
        super.onResume()
        getPresenter().onResume()
    }

    override fun onDestroy() {
        // The presenter's subscriptions are disposed before the fragment itself tears down.
        getPresenter().onDestroy()
        super.onDestroy()
    }
}
