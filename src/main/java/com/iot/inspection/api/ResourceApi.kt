/*
 * Wraps the Resource endpoints in a singleton, so callers do not need their own Retrofit instance.
 * The implementation is created from the shared retrofit on first use. Each function passes its
 * arguments on unchanged and fills in the first page and the largest page size from PageConstants
 * when the caller leaves them out.
 */
package com.iot.inspection.api

import com.iot.inspection.base.PageWrapper
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.config.PageConstants
import com.iot.inspection.config.retrofit
import com.iot.inspection.page.map.CameraResourceModel
import com.iot.inspection.page.map.OutletResourceModel
import com.iot.inspection.page.map.OverflowWellResourceModel
import com.iot.inspection.page.map.WaterQualityPointResourceModel

import io.reactivex.Observable

object ResourceApi {

    /**
     * Built once, on the first call to any function here, so the shared retrofit must be set up by
     * then; lazy's default mode synchronizes this first creation across threads.
     */
    private val resourceApi: Resource by lazy {
        retrofit.create(Resource::class.java)
    }

    fun resourceClasses(): Observable<RetWrapper<List<Any>>> {
        return resourceApi.resourceClasses()
    }

    fun overflowWells(pageIndex: Int = PageConstants.INIT_PAGE, pageSize: Int = PageConstants.MAX_PAGE_SIZE): Observable<RetWrapper<PageWrapper<List<OverflowWellResourceModel>>>> {
        return resourceApi.overflowWells(pageIndex, pageSize)
    }

    fun waterQualityPoints(pageIndex: Int = PageConstants.INIT_PAGE, pageSize: Int = PageConstants.MAX_PAGE_SIZE): Observable<RetWrapper<PageWrapper<List<WaterQualityPointResourceModel>>>> {
        return resourceApi.waterQualityPoints(pageIndex, pageSize)
    }

    fun cameraPoints(pageIndex: Int = PageConstants.INIT_PAGE, pageSize: Int = PageConstants.MAX_PAGE_SIZE): Observable<RetWrapper<PageWrapper<List<CameraResourceModel>>>> {
        return resourceApi.cameraPoints(pageIndex, pageSize)
    }

    fun outletPoints(pageIndex: Int = PageConstants.INIT_PAGE, pageSize: Int = PageConstants.MAX_PAGE_SIZE): Observable<RetWrapper<PageWrapper<List<OutletResourceModel>>>> {
        return resourceApi.outletPoints(pageIndex, pageSize)
    }
}
