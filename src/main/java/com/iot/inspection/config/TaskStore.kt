/*
 * Keeps the ids of running tasks in shared preferences as one '|'-joined string. Each change reads
 * the list, edits it, rewrites the whole string and commits synchronously.
 */
package com.iot.inspection.config

import com.iot.inspection.ext.SpExt
import timber.log.Timber

/**
 * Title:启动任务
 */
object TaskStore {
    private const val KEY_TASK = "task"

    /**
     * 多个任务并存
     *
     * key1|key2|key3
     */
    fun getRunningTask(): List<String> {
        // A missing or empty value gives an empty list, so no blank id is produced.
        return SpExt.taskSp.getString(KEY_TASK, null)
            ?.takeIf { it.isNotEmpty() }?.split("|") ?: mutableListOf()
    }

    fun storeTask(taskId: String): Boolean {
        val edit = SpExt.taskSp.edit()
        val taskArray = getRunningTask().toMutableList()
        // Adding an id that is already present leaves the list as it is.
        if (!taskArray.contains(taskId)) {
            taskArray.add(taskId)
        }
        Timber.d(taskArray.joinToString("|"))
        edit.putString(KEY_TASK, taskArray.joinToString("|"))
        return edit.commit()
    }

    fun removeTask(taskId: String): Boolean {
        val edit = SpExt.taskSp.edit()
        val taskArray = getRunningTask().toMutableList()
        taskArray.remove(taskId)
        edit.putString(KEY_TASK, taskArray.joinToString("|"))
        return edit.commit()
    }

    fun cleanTask() {
        val edit = SpExt.taskSp.edit()
        // Clears every key in taskSp, not only KEY_TASK.
        edit.clear()
        edit.commit()
    }
}
