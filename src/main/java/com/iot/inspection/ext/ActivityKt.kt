/*
 * Starts the reified activity type from an activity, copying an optional bundle into the intent's
 * extras.
 */
package com.iot.inspection.ext

import android.app.Activity
import android.content.Intent
import android.os.Bundle

inline fun <reified C: Activity> Activity.gotoActivity(bundle: Bundle? = null) {
    val intent = Intent(this, C::class.java)
    bundle?.let {
        intent.putExtras(it)
    }
    startActivity(intent)
}
