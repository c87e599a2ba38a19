/*
 * Loads the outlet, overflow well, camera and water quality resources for the map screen and
 * passes them to the activity as one map keyed by category. loadResource zips the four ResourceApi
 * requests into a single result, which carries either an error or all four lists. A failed result
 * is shown as a toast. Every subscription here is added to disposes, inherited from BasePresenter.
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

class ResourceMapPresenter(activity: ResourceMapActivity) : BasePresenter<ResourceMapActivity>(activity) {

    override fun onCreate() {
        super.onCreate()
    }

    fun loadResource() {
        // zip emits only after all four requests have each emitted an item, pairing them in order,
        // and it errors as soon as any one of them errors.
        val observable = Observable.zip(
            ResourceApi.outletPoints(),
            ResourceApi.overflowWells(),
            ResourceApi.cameraPoints(),
            ResourceApi.waterQualityPoints(),
            Function4<RetWrapper<PageWrapper<List<OutletResourceModel>>>,
                    RetWrapper<PageWrapper<List<OverflowWellResourceModel>>>,
                    RetWrapper<PageWrapper<List<CameraResourceModel>>>,
                    RetWrapper<PageWrapper<List<WaterQualityPointResourceModel>>>,
                    RetWrapper<Map<String, List<ResourceModel>>>> { t1, t2, t3, t4 ->
                // The first failed response is passed on with an empty map
                when {
                    // The checks run in argument order, so if both the outlet and camera requests
                    // fail, the outlet response's code and info are the ones reported.
                    !t1.success -> RetWrapper(t1.code, t1.info, emptyMap())
                    !t2.success -> RetWrapper(t2.code, t2.info, emptyMap())
                    !t3.success -> RetWrapper(t3.code, t3.info, emptyMap())
                    !t4.success -> RetWrapper(t4.code, t4.info, emptyMap())
                    else -> {
                        // These keys match resourceDrawableName in ResourceModel; a successful
                        // response whose data or list is null throws a NullPointerException at the
                        // !! operators.
                        val resourcesMap = mapOf<String, List<ResourceModel>>(
                            "outlet" to t1.data?.list!!,
                            "overflowWell" to t2.data?.list!!,
                            "camera" to t3.data?.list!!,
                            "waterQuality" to t4.data?.list!!
                        )
                        // The combined result takes its code and info from the outlet response.
                        RetWrapper(t1.code, t1.info, resourcesMap)
                    }
                }
            }
        )
        // rxkotlin's plusAssign adds the disposable to the disposes CompositeDisposable.
        disposes += observable.normalScheduler().normalError()
            .subscribe {
                if (it.success) {
                    // The safe call drops the data when no view is attached.
                    view?.loadResourceSuccess(it.data)
                } else {
                    // The application context is used, so the toast is shown whether or not a view
                    // is attached.
                    Toast.makeText(App.app.applicationContext, it.info, Toast.LENGTH_SHORT).show()
                }
            }
    }

    fun resourceClasses() {
        disposes += ResourceApi.resourceClasses().normalScheduler().normalError()
            .subscribe {

            }
    }

    private fun outlets() {
        disposes += ResourceApi.outletPoints().normalError().normalScheduler()
            .subscribe {
                if (it.success) {

                }
            }
    }

    private fun overflowWells() {
        disposes += ResourceApi.overflowWells().normalError().normalScheduler()
            .subscribe {
                if (it.success) {

                }
            }
    }

    private fun cameraResources() {
        disposes += ResourceApi.cameraPoints().normalError().normalScheduler()
            .subscribe {
                if (it.success) {

                }
            }
    }

    private fun waterQualityPoints() {
        disposes += ResourceApi.waterQualityPoints().normalError().normalScheduler()
            .subscribe {
                if (it.success) {

                }
            }
    }
}
