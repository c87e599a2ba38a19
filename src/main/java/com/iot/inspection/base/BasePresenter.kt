package com.iot.inspection.base

import io.reactivex.disposables.CompositeDisposable

/**
 * Holds its view and its subscriptions; the subscriptions end in onDestroy.
 */
open class BasePresenter<V>(val view: V) {

    val disposes = CompositeDisposable()

    open fun onCreate() {
    }

    open fun onResume() {
    }

    open fun onDestroy() {
        disposes.dispose()
    }
}
