/*
 * Room data access for the task_local_info table reads every row, reads one row by taskId, and
 * writes rows, and REPLACE on insert overwrites any row with the same taskId key.
 */
package com.iot.inspection.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.iot.inspection.db.TaskLocalEntity

@Dao
interface TaskLocalDao {

    @Query("select * from task_local_info")
    fun getAllTaskLocal(): List<TaskLocalEntity>?

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateTaskLocal(task: TaskLocalEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addTaskLocal(task: TaskLocalEntity)

    @Query("select * from task_local_info where taskId =:id")
    fun queryTask(id:String):TaskLocalEntity?
}
