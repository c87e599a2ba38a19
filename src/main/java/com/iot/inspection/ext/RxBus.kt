/*
 * An app-wide event bus that callers post to and subscribe to by message type.
 */
package com.iot.inspection.ext

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object RxBus {
    /**
     * Serialized, so posts from different threads reach subscribers one at a time; a
     * PublishSubject sends nothing that was posted before a subscriber registered.
     */
    val bus: Subject<Any> by lazy {
        PublishSubject.create<Any>().toSerialized()
    }

    inline fun <reified T> register(): Observable<T> =
        bus.ofType(T::class.java).doOnError { it.printStackTrace() }

    fun post(msg: Any) {
        bus.onNext(msg)
    }
}
