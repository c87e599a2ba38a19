/*
 * Exposes the Map endpoints through a singleton that forwards each ID unchanged.
 */
package com.iot.inspection.api

import com.iot.inspection.base.RetWrapper
import com.iot.inspection.config.retrofit
import com.iot.inspection.page.inspectiontask.ResourceModel
import com.iot.inspection.page.map.InspectionPointModel
import io.reactivex.Observable

object MapApi {
    /**
     * The Retrofit proxy is created on the first call and shared by every later one.
     */
    private val mapApi: Map by lazy {
        retrofit.create(Map::class.java)
    }

    fun mapMarkers(): Observable<RetWrapper<List<InspectionPointModel>>> {
        return mapApi.mapMarkers()
    }

    fun mapRouteDetail(routeId: Long): Observable<RetWrapper<List<ResourceModel>>> {
        return mapApi.mapRouteDetail(routeId)
    }

    fun mapPointDetail(pointId: Long): Observable<RetWrapper<List<ResourceModel>>> {
        return mapApi.mapPointDetail(pointId)
    }
}
