/*
 * Single-method callback that receives one value of type T.
 */
package com.iot.inspection.ext

interface Consumer<T> {
    fun accept(t: T)
}
