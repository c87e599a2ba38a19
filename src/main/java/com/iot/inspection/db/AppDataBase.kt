/*
 * Room database holding the single task_local_info table at version 1, with LocalEntityConverter
 * registered so each task's point list is stored as text.
 */
package com.iot.inspection.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.iot.inspection.dao.TaskLocalDao

@Database(entities = [TaskLocalEntity::class],exportSchema = false, version = 1)
@TypeConverters(value = [LocalEntityConverter::class])
abstract class AppDataBase:RoomDatabase(){
    abstract fun localDao():TaskLocalDao
}
