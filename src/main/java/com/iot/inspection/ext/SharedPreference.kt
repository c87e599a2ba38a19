/*
 * Runs a block on a new editor, then commits synchronously and returns whether it succeeded.
 */
package com.iot.inspection.ext

import android.content.SharedPreferences

fun SharedPreferences.edit(exec: SharedPreferences.Editor.() -> Unit): Boolean {
    val editor = this.edit()
    exec.invoke(editor)
    return editor.commit()
}
