/*
 * Starts the reified activity type from the fragment's host activity with optional bundle extras;
 * does nothing when no activity is attached.
 */
package com.iot.inspection.ext

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

inline fun <reified C: Activity> Fragment.gotoActivity(bundle: Bundle? = null) {
    activity?.let {
        val intent = Intent(activity, C::class.java)
        bundle?.let {
            intent.putExtras(it)
        }
        it.startActivity(intent)
    }
}
