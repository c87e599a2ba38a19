/*
 * Declares Retrofit endpoints for a dictionary lookup, single-file and multi-file multipart
 * uploads, and the document list.
 */
package com.iot.inspection.api

import com.iot.inspection.base.QuestionModel
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.page.doc.DocModel
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import java.util.HashMap

interface Other {
    /**
     * The body type is spelled kotlin.collections.Map because the Map interface in this package
     * would otherwise shadow it.
     */
    @POST("dictionary/findByKey")
    fun queryQuestions(@Body map: kotlin.collections.Map<String, String>): Observable<RetWrapper<QuestionModel>>

    @Multipart
    @POST("upload/single")
    fun uploadFile(
        @Query("fileName") fileName: String,
        @Part content: MultipartBody.Part
    ): Observable<RetWrapper<Any>>

    /**
     * Retrofit uses each map key as the part name, so callers shape each part's
     * Content-Disposition through its key.
     */
    @Multipart
    @POST("upload/multi")
    fun uploadMultiFile(@PartMap map: HashMap<String, RequestBody>): Observable<RetWrapper<List<String>>>

    @GET("information/document")
    fun docList(): Observable<RetWrapper<List<DocModel>>>
}
