/*
 * Converts a task's list of points to and from one JSON array string, so Room can keep the whole
 * list in a single column.
 */
package com.iot.inspection.db

import androidx.room.TypeConverter

import com.google.gson.JsonArray
import com.iot.inspection.ext.gson
import com.iot.inspection.ext.toJson

import org.json.JSONArray

class LocalEntityConverter {
    @TypeConverter
    fun localToString(localEntities: List<LocalEntity>?):String{
        // A null list becomes an empty string, and stringToLocal turns that string back into an
        // empty list.
        return localEntities?.let {
            val jsonArray = JsonArray()
            it.map { entry -> jsonArray.add(entry.toJson())}
            jsonArray.toString()
        }?:""
    }
    @TypeConverter
    fun stringToLocal(json:String?):List<LocalEntity>{
        // Null input, malformed input or any element that fails to parse gives an empty list, and
        // a partly read list is never returned.
        return try {
            json?.let {
                val jsonArray = JSONArray(it)
                val size = jsonArray.length()
                val list = ArrayList<LocalEntity>()
                for (i in 0 until size){
                    val entryString = jsonArray.getString(i)
                    val local = gson.fromJson(entryString, LocalEntity::class.java)
                    list.add(local)
                }
                list
            }
        }catch (e:Exception){
            emptyList()
        }?: emptyList()
    }
}
