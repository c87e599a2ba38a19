/*
 * Fronts the Other endpoints through a lazily created Retrofit proxy and turns picked media into
 * multipart request parts.
 */
package com.iot.inspection.api

import com.iot.inspection.base.QuestionModel
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.config.retrofit
import com.iot.inspection.page.doc.DocModel
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.HashMap

object OtherApi {
    private val otherApi: Other by lazy {
        retrofit.create(Other::class.java)
    }

    fun queryQuestions(): Observable<RetWrapper<QuestionModel>> {
        // The lookup always asks for dicKey "question".
        return otherApi.queryQuestions(mapOf("dicKey" to "question"))
    }

    /**
     * Retrofit writes each key into the part's Content-Disposition name. The embedded quotes close
     * that name and append a filename, giving name="file"; filename="a.jpg". Files that share a
     * fileName map to the same key, so only the last one is kept.
     */
    fun uploadMultiFile(files: List<LocalMedia>): Observable<RetWrapper<List<String>>> {
        return otherApi.uploadMultiFile(HashMap<String, RequestBody>().apply {
            files.forEach { localMedia ->
                put(
                    "file\"; filename=\"${localMedia.fileName}",
                    RequestBody.create(MediaType.parse(localMedia.mimeType), File(localMedia.path))
                )
            }
        })
    }

    /**
     * Sends one file as a part named file, with its fileName both in the query string and as the
     * part's filename.
     */
    fun uploadFile(file: LocalMedia): Observable<RetWrapper<Any>> {
        return otherApi.uploadFile(
            file.fileName,
            MultipartBody.Part.createFormData(
                "file",
                file.fileName,
                RequestBody.create(
                    MediaType.parse(file.mimeType),
                    File(file.path)
                )
            )
        )
    }

    fun docList(): Observable<RetWrapper<List<DocModel>>> {
        return otherApi.docList()
    }
}
