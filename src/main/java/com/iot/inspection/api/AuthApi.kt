/*
 * Builds the request bodies for the Auth endpoints and hands them to a Retrofit proxy created on
 * first use. Passwords are never put in a body as typed: each is sent as getMd5 of the raw
 * password followed by salt, upper-cased. The field names differ by endpoint, for example userName
 * for login and mobileNumber for phone login and registration.
 */
package com.iot.inspection.api

import com.iot.inspection.base.RetWrapper
import com.iot.inspection.config.retrofit
import com.iot.inspection.ext.getMd5
import com.iot.inspection.page.login.UserInfo
import io.reactivex.Observable

object AuthApi {

    /**
     * Created lazily, so the shared retrofit instance is only asked for the proxy when the first
     * call is made.
     */
    private val authApi: Auth by lazy {
        retrofit.create(Auth::class.java)
    }

    /**
     * Appended after the raw password before hashing, so the server must use the same value for
     * the hashes to match.
     */
    const val salt = "YOUR_SALT"

    fun login(staffName: String, password: String) =
            authApi.login(
                    mapOf(
                            "userName" to staffName,
                            "password" to (password + salt).getMd5().toUpperCase()
                    )
            )

    fun mobileLogin(phone: String, password: String) =
            authApi.mobileLogin(
                    mapOf(
                            "mobileNumber" to phone,
                            "password" to (password + salt).getMd5().toUpperCase()
                    )
            )

    /**
     * rePassword repeats the newPassword hash, so the confirmation always matches the new password
     * that was sent.
     */
    fun resetPwd(oldPwd: String, newPwd: String) =
            authApi.resetPwd(
                    mapOf(
                            "oldPassword" to (oldPwd + salt).getMd5().toUpperCase(),
                            "newPassword" to (newPwd + salt).getMd5().toUpperCase(),
                            "rePassword" to (newPwd + salt).getMd5().toUpperCase()
                    )
            )

    /**
     * 注册
     * @param phone String
     * @param pwd String
     * @return Observable<RetWrapper<Any>>
     */
    fun register(phone: String, pwd: String) =
        authApi.register(
            mapOf(
                "mobileNumber" to phone,
                /**
                 * 密码组成：密码（原始密码）+密钥，进行32位MD5加密。
                 * 示例：原始密码是：abcdef；密钥是：salt。
                 * 加密过程为：MD5(abcdef+salt)。
                 */
                "password" to ("$pwd$salt").getMd5().toUpperCase()
            )
        )
}
