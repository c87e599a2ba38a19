/*
 * Declares the Retrofit endpoints for inspection work. Reads cover a staff member's tickets, their
 * statistics and details, each ticket's problems and check items, check-item catalogues, plans and
 * routes. Writes cover problem reports, state changes and new tasks. Reads pass values through URL
 * paths or query strings, while every write posts a Gson JsonObject whose fields the caller
 * builds.
 */
package com.iot.inspection.api

import com.google.gson.JsonObject
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.entity.InspectionStatistics
import com.iot.inspection.entity.LineModel
import com.iot.inspection.page.inspection.InspectionItemModel
import com.iot.inspection.page.inspection.problems.TaskProblemModel
import com.iot.inspection.page.inspectiontask.CheckItemModel
import com.iot.inspection.page.inspectiontask.FacilityCheckItemModel
import com.iot.inspection.page.inspectiontask.InspectionTaskModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 巡检相关接口
 */
interface Inspection {

    /**
     * Paging here uses the names page_num and page_size, unlike the pageNum and pageSize used by
     * the camera list. isPatrol is nullable, and Retrofit drops a null query parameter from the
     * URL, so passing null leaves that filter unset.
     */
    @GET("ticket/patrol/getStaffTickets")
    fun checkTask(
        @Query("page_num") pageIndex: Int,
        @Query("page_size") pageSize: Int,
        @Query("processTag") state: Int,
        @Query("isPatrol") isPatrol: Int?
    ): Observable<RetWrapper<List<InspectionTaskModel>>>

    @GET("ticket/getStaffStatistics")
    fun taskStatistics(): Observable<RetWrapper<List<InspectionStatistics>>>

    /**
     * Although it is keyed by one ticketNo, the reply is typed as a list of tasks, so callers pick
     * the entry they need.
     */
    @GET("ticket/patrol/detail/{ticketNo}")
    fun taskDetail(@Path("ticketNo") ticketNo: String): Observable<RetWrapper<List<InspectionTaskModel>>>

    @GET("ticket/event/{ticketNo}")
    fun taskProblems(@Path("ticketNo") ticketNo: String): Observable<RetWrapper<List<TaskProblemModel>>>

    @GET("ticket/checkitem/{ticketNo}")
    fun taskCheckItems(@Path("ticketNo") ticketNo: String): Observable<RetWrapper<List<CheckItemModel>>>

    @GET("patrol/checkitem")
    fun checkList(): Observable<RetWrapper<List<InspectionItemModel>>>

    /**
     * facility is an Int path segment, so the URL ends in its decimal value, for example
     * patrol/checkitem/3.
     */
    @GET("patrol/checkitem/{facility}")
    fun checkItemFromFacility(@Path("facility") facility: Int): Observable<RetWrapper<List<FacilityCheckItemModel>>>

    @POST("ticket/question")
    fun problemReport(@Body json: JsonObject): Observable<RetWrapper<Any>>

    @POST("ticket/event")
    fun createInspectionProblem(@Body json: JsonObject): Observable<RetWrapper<Any>>

    @POST("ticket/patrol/processTag")
    fun setTaskState(@Body json: JsonObject): Observable<RetWrapper<Any>>

    @POST("ticket/patrol")
    fun createTask(@Body json: JsonObject): Observable<RetWrapper<Any>>

    @GET("patrol/plan")
    fun inspectionPlans(): Observable<RetWrapper<List<Any>>>

    @GET("patrol/route")
    fun inspectionRoute(): Observable<RetWrapper<List<LineModel>>>
}
