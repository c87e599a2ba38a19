/*
 * Two private SharedPreferences files, each opened through App.app on first access and reused
 * afterwards.
 */
package com.iot.inspection.ext

import android.content.Context
import android.content.SharedPreferences
import com.iot.inspection.App

object SpExt {
    val authSp: SharedPreferences by lazy {
        App.app.getSharedPreferences("AUTH", Context.MODE_PRIVATE)
    }

    val taskSp: SharedPreferences by lazy {
        App.app.getSharedPreferences("TASK", Context.MODE_PRIVATE)
    }
}
