/*
 * Declares Retrofit GET endpoints for map data: all patrol points, or the resources of one route
 * or one point.
 */
package com.iot.inspection.api

import com.iot.inspection.base.RetWrapper
import com.iot.inspection.page.inspectiontask.ResourceModel
import com.iot.inspection.page.map.InspectionPointModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface Map {
    @GET("patrol/point")
    fun mapMarkers(): Observable<RetWrapper<List<InspectionPointModel>>>

    /**
     * Retrofit puts the argument's string form in place of {patrolRouteID}, so 12 requests
     * patrol/route/12.
     */
    @GET("patrol/route/{patrolRouteID}")
    fun mapRouteDetail(@Path("patrolRouteID") patrolRouteID: Long): Observable<RetWrapper<List<ResourceModel>>>

    @GET("patrol/point/{patrolPointID}")
    fun mapPointDetail(@Path("patrolPointID") patrolPointID: Long): Observable<RetWrapper<List<ResourceModel>>>

}
