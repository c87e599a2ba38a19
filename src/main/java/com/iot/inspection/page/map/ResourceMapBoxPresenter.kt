/*
 * Loads four kinds of map resource points and hands them to ResourceMapBoxActivity as one map
 * keyed by category. loadResource starts the four ResourceApi requests together and joins their
 * results into a single RetWrapper. It then shows the data on the view on success, or shows the
 * failure message as a toast. Every subscription made here is added to disposes.
 */
package com.iot.inspection.page.map

import android.widget.Toast
import com.iot.inspection.App
import com.iot.inspection.api.ResourceApi
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.base.PageWrapper
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.ext.normalError
import com.iot.inspection.ext.normalScheduler
import io.reactivex.Observable
import io.reactivex.functions.Function4
import io.reactivex.rxkotlin.plusAssign

class ResourceMapBoxPresenter(activity: ResourceMapBoxActivity) : BasePresenter<ResourceMapBoxActivity>(activity) {
    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Observable.zip pairs the first emission of each source, so the combiner runs only after all
     * four requests have answered; a thrown error from any source ends the zip instead.
     */
    fun loadResource() {
        // Merges the four point lists; the first failed response is passed on with an empty map
        val zipResult = Observable.zip(ResourceApi.outletPoints(), ResourceApi.overflowWells(), ResourceApi.cameraPoints(),
                ResourceApi.waterQualityPoints(), Function4<RetWrapper<PageWrapper<List<OutletResourceModel>>>, RetWrapper<PageWrapper<List<OverflowWellResourceModel>>>,
                        RetWrapper<PageWrapper<List<CameraResourceModel>>>, RetWrapper<PageWrapper<List<WaterQualityPointResourceModel>>>,
                        RetWrapper<Map<String, List<ResourceModel>>>> { t1, t2, t3, t4 ->
            if (!t1.success) {
                // The checks run in order outlet, overflow well, camera, water quality; if
                // overflow wells and cameras both fail, the overflow well code and info are the
                // ones returned.
                return@Function4 RetWrapper<Map<String, List<ResourceModel>>>(t1.code, t1.info, emptyMap())
            }
            if (!t2.success) {
                return@Function4 RetWrapper<Map<String, List<ResourceModel>>>(t2.code, t2.info, emptyMap())
            }
            if (!t3.success) {
                return@Function4 RetWrapper<Map<String, List<ResourceModel>>>(t3.code, t3.info, emptyMap())
            }
            if (!t4.success) {
                return@Function4 RetWrapper<Map<String, List<ResourceModel>>>(t4.code, t4.info, emptyMap())
            }
            // On success the code and info come from the outlet response, and every response must
            // carry non-null data and list, or the !! throws.
            RetWrapper<Map<String, List<ResourceModel>>>(t1.code, t1.info, mapOf("outlet" to t1.data!!.list!!,
                    "overflowWell" to t2.data!!.list!!,
                    "camera" to t3.data!!.list!!,
                    "waterQuality" to t4.data!!.list!!))
        })
        disposes += zipResult.normalScheduler().normalError().subscribe {
            if (it.success) {
                // The view may already be gone, in which case the result is dropped.
                view?.loadResourceSuccess(it.data)
            } else {
                // The application context is used so the toast does not need the activity, and the
                // text is the info of the failed response.
                Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
            }
        }


    }

    fun resourceClasses() {
        disposes += ResourceApi.resourceClasses().normalScheduler().normalError().subscribe {
        }
    }

    /**
     * Requests only the outlet points; normalError is applied here before normalScheduler, the
     * reverse of the order in loadResource.
     */
    private fun outlets() {
        disposes += ResourceApi.outletPoints().normalError().normalScheduler().subscribe {
            if (it.success) {

            }
        }
    }

    private fun overflowWells() {
        disposes += ResourceApi.overflowWells().normalError().normalScheduler().subscribe {
            if (it.success) {

            }
        }
    }

    private fun cameraResources() {
        disposes += ResourceApi.cameraPoints().normalError().normalScheduler().subscribe {
            if (it.success) {

            }
        }
    }

    private fun waterQualityPoints() {
        disposes += ResourceApi.waterQualityPoints().normalError().normalScheduler().subscribe {
            if (it.success) {

            }
        }
    }



}
