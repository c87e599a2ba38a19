/*
 * Declares the Retrofit POST endpoints for staff login by user name or by phone, password change
 * and registration; each one sends a string map as the JSON body and emits the server's wrapped
 * reply.
 */
package com.iot.inspection.api

import kotlin.collections.Map
import com.iot.inspection.base.RetWrapper
import com.iot.inspection.page.login.UserInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface Auth {

    @POST("system/staff/login")
    fun login(@Body map: Map<String, String>): Observable<RetWrapper<UserInfo>>

    @POST("system/staff/mobilelogin")
    fun mobileLogin(@Body map: Map<String, String>): Observable<RetWrapper<UserInfo>>

    @POST("system/staff/password")
    fun resetPwd(@Body map: Map<String, String>): Observable<RetWrapper<Any>>

    @POST("system/staff/register")
    fun register(@Body map: Map<String, String>): Observable<RetWrapper<Any>>

}
