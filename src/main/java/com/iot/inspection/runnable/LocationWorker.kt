/*
 * WorkManager worker whose every run calls App.app.startKeepLive() only when the location
 * permission group is granted, logs the run, and returns success either way, so WorkManager never
 * retries it.
 */
package com.iot.inspection.runnable

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.iot.inspection.App
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import timber.log.Timber

class LocationWorker (context: Context, workerParams: WorkerParameters): Worker(context, workerParams){

    override fun doWork(): Result {
        if (AndPermission.hasPermissions(App.app, Permission.Group.LOCATION)) {
            App.app.startKeepLive()
        }
        Timber.d("doWork----->")
        return Result.success()
    }
}
