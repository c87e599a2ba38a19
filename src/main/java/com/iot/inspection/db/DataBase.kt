/*
 * Lazily builds one shared database on first use and lets queries run on the main thread.
 */
package com.iot.inspection.db

import androidx.room.Room

import com.iot.inspection.App

object DataBase {
    val db:AppDataBase by lazy { Room.databaseBuilder<AppDataBase>(
        App.app,AppDataBase::class.java,"data_base").allowMainThreadQueries().build()}
}
