/*
 * Application-wide view and resource helpers, all resolved through App.app. They read system bar
 * sizes once, map Booleans to visibility constants, show short toasts, and turn dp values or
 * resource ids into pixels, colors, strings and drawables.
 */
package com.iot.inspection.ext

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.iot.inspection.App

private val resources: Resources by lazy { App.app.resources }

val statusBarHeight by lazy {
    val res = resources
    // getIdentifier returns 0 for an unknown name, and the lookup then throws instead of giving a
    // default.
    res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"))
}

val navigationBarHeight by lazy {
    val res = resources
    res.getDimensionPixelSize(res.getIdentifier("navigation_bar_height", "dimen", "android"))
}

/**
 * True means GONE, which frees layout space, whereas viewVisible maps false to INVISIBLE.
 */
fun Boolean.viewGone() = if (this) {
    View.GONE
} else {
    View.VISIBLE
}

fun Boolean.viewVisible() = if (this) {
    View.VISIBLE
} else {
    View.INVISIBLE
}

fun View.viewGone(op: () -> Boolean) {
    visibility = op().viewGone()
}

fun getNavigationShow(): Boolean {
    val res = resources
    return res.getBoolean(res.getIdentifier("config_showNavigationBar", "bool", "android"))
}

fun toast(msg: () -> CharSequence) {
    Toast.makeText(App.app.applicationContext, msg(), Toast.LENGTH_SHORT).show()
}

fun toastRes(msgRes: () -> Int) {
    Toast.makeText(App.app.applicationContext, App.app.getString(msgRes()), Toast.LENGTH_SHORT)
        .show()
}

val Int.dp: Float
    get() {
        val dpi = App.app.resources.displayMetrics.density
        // The 0.5 offset makes a later toInt round to nearest: at density 1.75, 10.dp is 18.0f.
        return this * dpi + 0.5f
    }

val Int.color: Int
    get() {
        return ContextCompat.getColor(App.app, this)
    }

val Int.stringRes: String
    get() {
        return App.app.getString(this)
    }

val Int.drawable: Drawable
    get() {
        return ContextCompat.getDrawable(App.app, this)!!
    }
