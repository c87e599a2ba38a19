/*
 * Wraps a Retrofit-built Inspection client behind one object that turns plain arguments into the
 * request shapes the endpoints expect. Read calls pass straight through. Write calls build a Gson
 * JsonObject field by field, so the key names here are the wire contract. startTask and
 * completeTask share setTaskState and differ by processTag and the extra fields they add.
 * createTask and createTaskV2 share one endpoint and differ in sending a point with check item IDs
 * or a route with a facilities array.
 */
package com.iot.inspection.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.config.AuthStore
import com.iot.inspection.config.PageConstants
import com.iot.inspection.config.retrofit
import com.iot.inspection.db.LocalEntity
import com.iot.inspection.entity.InspectionStatistics
import com.iot.inspection.entity.LineModel
import com.iot.inspection.page.inspection.InspectionItemModel
import com.iot.inspection.page.inspection.problems.TaskProblemModel
import com.iot.inspection.page.inspectiontask.CheckItemModel
import com.iot.inspection.page.inspectiontask.FacilityCheckItemModel
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import com.iot.inspection.utils.CoordTransform
import io.reactivex.Observable

object InspectionApi {
    /**
     * Retrofit builds this on first access and every method reuses it afterwards; the default lazy
     * delegate is synchronized, so concurrent first calls still create a single instance.
     */
    private val inspectionApi: Inspection by lazy {
        retrofit.create(Inspection::class.java)
    }

    fun checkList(): Observable<RetWrapper<List<InspectionItemModel>>> {
        return inspectionApi.checkList()
    }

    fun inspectionPlans(): Observable<RetWrapper<List<Any>>> {
        return inspectionApi.inspectionPlans()
    }

    fun inspectionRoute(): Observable<RetWrapper<List<LineModel>>> {
        return inspectionApi.inspectionRoute()
    }

    fun checkTask(
        state: Int,
        pageIndex: Int = PageConstants.INIT_PAGE,
        pageSize: Int = PageConstants.NORMAL_PAGE_SIZE,
        isPatrol: Boolean = true
    ): Observable<RetWrapper<List<InspectionTaskModel>>> {
        // The interface takes paging before state, unlike this method's parameter order, and the
        // flag is sent as an int: true sends 1, false sends 0.
        return inspectionApi.checkTask(pageIndex, pageSize, state, if (isPatrol) 1 else 0)
    }

    fun taskCheckItems(ticketNo: String): Observable<RetWrapper<List<CheckItemModel>>> {
        return inspectionApi.taskCheckItems(ticketNo)
    }

    /**
     * Sends a check item result for a ticket. A null list leaves its key out of the body, while
     * the empty default sends an empty array: images = null gives no "images" field, but the
     * default gives "images": [].
     */
    fun problemReport(
        state: Int,
        ticketNo: String,
        checkItemId: Long,
        remark: String = "",
        images: List<String>? = listOf(),
        videos: List<String>? = listOf(),
        questions: List<String>? = listOf()
    ): Observable<RetWrapper<Any>> {
        return inspectionApi.problemReport(JsonObject().apply {
            addProperty("checkItemState", state)
            addProperty("ticketNo", ticketNo)
            addProperty("checkItemID", checkItemId)
            addProperty("remark", remark)
            addProperty("processTag", "0")
            addProperty("processRemark", "")
            images?.let { list ->
                val jsonArray = JsonArray()
                list.forEach { jsonArray.add(it) }
                add("images", jsonArray)
            }
            videos?.let { list ->
                val jsonArray = JsonArray()
                list.forEach { jsonArray.add(it) }
                add("videos", jsonArray)
            }
            questions?.let { list ->
                val jsonArray = JsonArray()
                list.forEach { jsonArray.add(it) }
                add("questions", jsonArray)
            }
        })
    }

    /**
     * Sets processTag 1 through the same setTaskState endpoint that completeTask calls with 2.
     */
    fun startTask(ticketNo: String): Observable<RetWrapper<Any>> {
        return inspectionApi.setTaskState(JsonObject().apply {
            addProperty("ticketNo", ticketNo)
            addProperty("processTag", 1)
        })
    }

    fun completeTask(
        ticketNo: String,
        local: List<LocalEntity>?,
        totalMileage: Int,
        totalTime: Long
    ): Observable<RetWrapper<Any>> {
        return inspectionApi.setTaskState(JsonObject().apply {
            addProperty("ticketNo", ticketNo)
            addProperty("processTag", 2)
            // Integer division drops the remainder, so a totalTime of 90500 sends consuming 90.
            addProperty("consuming", totalTime / 1000)
            addProperty("journey", totalMileage)

            // With no points the coords field is left out entirely rather than sent empty; the
            // smart cast after isNullOrEmpty lets local be used as non-null below.
            if (!local.isNullOrEmpty()) {
                // Builds a GeoJSON-style LineString whose coordinates hold one two-element array
                // per entity, in list order.
                val jsonObject = JsonObject().apply {
                    addProperty("type", "LineString")
                    val jsonArray = JsonArray().apply {
                        local.forEach { entity ->
                            JsonArray().apply {
                                // Longitude is passed before latitude, and only the first two
                                // values of the returned array are written into the pair.
                                val ds = CoordTransform.transformGCJ02ToWGS84(entity.lng, entity.lat)
                                add(ds[0])
                                add(ds[1])
                            }.let {
                                add(it)
                            }
                        }
                    }
                    add("coordinates", jsonArray)
                }
                add("coords", jsonObject)
            }


        })
    }

    fun taskDetail(ticketNo: String): Observable<RetWrapper<List<InspectionTaskModel>>> {
        return inspectionApi.taskDetail(ticketNo)
    }

    /**
     * Creates a ticket tied to one point and lists the chosen check item IDs under checkItemIDs;
     * ticketType and isPatrol are fixed at 1.
     */
    fun createTask(
        name: String,
        remark: String,
        isSafe: Boolean,
        startTime: String,
        endTime: String,
        pointId: Long,
        selectItems: List<Long>
    ): Observable<RetWrapper<Any>> {
        // run makes the possibly null user info the receiver. The inner apply shadows it, so
        // this@run is needed to reach it. If userInfo is null, staffID is null and Gson writes
        // ticketStaffID as JSON null.
        val jsonObject: JsonObject = AuthStore.userInfo.run {
            JsonObject().apply {
                addProperty("ticketTitle", name)
                addProperty("ticketType", 1)
                addProperty("remark", remark)
                addProperty("ticketStaffID", this@run?.staffID)
                addProperty("planStartTime", startTime)
                addProperty("planEndTime", endTime)
                addProperty("pointID", pointId)
                addProperty("isPatrol", 1)
                // isSafe true sends ticketTag "1" and false sends "2", both as strings, while
                // ticketType and isPatrol go out as numbers.
                addProperty("ticketTag", if (isSafe) "1" else "2")
                JsonArray().apply {
                    selectItems.forEach {
                        add(it)
                    }
                }.run {
                    add("checkItemIDs", this)
                }
            }
        }
        return inspectionApi.createTask(jsonObject)
    }

    /**
     * Builds the same payload as createTask and posts it to the same endpoint, but keys it by
     * routeID and puts Int IDs under facilitiesArray instead of pointID and checkItemIDs.
     */
    fun createTaskV2(
        name: String,
        remark: String,
        isSafe: Boolean,
        startTime: String,
        endTime: String,
        routeId: Long,
        selectItems: List<Int>
    ): Observable<RetWrapper<Any>> {
        val jsonObject: JsonObject = AuthStore.userInfo.run {
            JsonObject().apply {
                addProperty("ticketTitle", name)
                addProperty("ticketType", 1)
                addProperty("remark", remark)
                addProperty("ticketStaffID", this@run?.staffID)
                addProperty("planStartTime", startTime)
                addProperty("planEndTime", endTime)
                addProperty("routeID", routeId)
                addProperty("isPatrol", 1)
                addProperty("ticketTag", if (isSafe) "1" else "2")
                JsonArray().apply {
                    selectItems.forEach {
                        add(it)
                    }
                }.run {
                    add("facilitiesArray", this)
                }
            }
        }
        return inspectionApi.createTask(jsonObject)
    }

    fun taskStatistics(): Observable<RetWrapper<List<InspectionStatistics>>> {
        return inspectionApi.taskStatistics()
    }

    fun taskProblems(ticketNo: String): Observable<RetWrapper<List<TaskProblemModel>>> {
        return inspectionApi.taskProblems(ticketNo)
    }

    /**
     * Posts a problem found during a ticket. images and videos follow the same rule as in
     * problemReport: null omits the key and an empty list sends [].
     */
    fun createTaskProblem(
        ticketNo: String,
        desc: String,
        remark: String = "",
        images: List<String>? = listOf(),
        videos: List<String>? = listOf()
    ): Observable<RetWrapper<Any>> {
        return inspectionApi.createInspectionProblem(JsonObject().apply {
            addProperty("ticketNo", ticketNo)
            addProperty("eventDesc", desc)
            addProperty("remark", remark)
            images?.let { list ->
                val jsonArray = JsonArray()
                list.forEach { jsonArray.add(it) }
                add("images", jsonArray)
            }
            videos?.let { list ->
                val jsonArray = JsonArray()
                list.forEach { jsonArray.add(it) }
                add("videos", jsonArray)
            }
        })
    }

    fun checkItemFromFacility(facility: Int): Observable<RetWrapper<List<FacilityCheckItemModel>>> {
        return inspectionApi.checkItemFromFacility(facility)
    }
}
