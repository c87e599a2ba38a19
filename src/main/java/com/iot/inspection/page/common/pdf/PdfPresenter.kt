/*
 * Supplies PdfActivity with a PDF at filePath, reusing the file if it already exists and otherwise
 * downloading it there. downloadFileTo emits a stream of success, progress and failure events,
 * which are forwarded to the matching view callbacks, and the subscription is added to disposes.
 */
package com.iot.inspection.page.common.pdf

import com.blankj.utilcode.util.FileUtils
import com.iot.inspection.base.BasePresenter
import com.iot.inspection.config.DownloadFailure
import com.iot.inspection.config.DownloadProgress
import com.iot.inspection.config.DownloadSuccess
import com.iot.inspection.config.downloadFileTo
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.io.File
import timber.log.Timber

class PdfPresenter(pdfActivity: PdfActivity) : BasePresenter<PdfActivity>(pdfActivity) {


    fun loadFile(url: String, filePath: String) {
        // When cached, the success callback runs synchronously on the caller's thread.
        if (FileUtils.isFileExists(filePath)) {
            view.loadFileSuccess(File(filePath))
            return
        }
        disposes += downloadFileTo(url, filePath)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                // Emissions are observed on the io scheduler, so each view callback runs off the
                // main thread and must post its UI work.
                when (it) {
                    is DownloadSuccess -> {
                        Timber.d("DownloadSuccess -->${it.file}")
                        view.loadFileSuccess(it.file)
                    }
                    is DownloadProgress -> {
                        Timber.d("DownloadProgress -->${it.rate}")
                        view.loadProgress(it.rate)
                    }
                    is DownloadFailure -> {
                        Timber.d("DownloadFailure -->${it.message}")
                        view.loadFileFailure(it.message)
                    }
                }
            }
    }
}
