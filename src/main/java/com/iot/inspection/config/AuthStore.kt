/*
 * Keeps the login token, the user serialized as JSON, and a first-launch flag in SpExt.authSp.
 * storeAuth and refreshAuth write the token and the user together, and the getters read them back
 * from storage on every access instead of caching them.
 */
package com.iot.inspection.config

import com.iot.inspection.ext.SpExt
import com.iot.inspection.ext.gson
import com.iot.inspection.ext.toJson
import com.iot.inspection.page.login.UserInfo

/**
 * 鉴权信息
 */
object AuthStore {

    private const val KEY_FIRST = "first"
    private const val KEY_TOKEN = "token"
    private const val KEY_USER_INFO = "userInfo"

    private var isFirst: Boolean = true

    fun isFirst(): Boolean {
        return SpExt.authSp.getBoolean(KEY_FIRST, true)
    }

    fun setFirst(value: Boolean) {
        SpExt.authSp.edit().apply {
            putBoolean(KEY_FIRST, value)
            commit()
        }
        isFirst = value
    }

    /**
     * Logged in simply means a non-empty stored token; after clearAuth this becomes false.
     */
    val isLogin: Boolean get() = !token.isEmpty()

    val token: String get() = SpExt.authSp.getString(KEY_TOKEN, "") ?: ""

    val userInfo: UserInfo? get() {
        val userJson = SpExt.authSp.getString(KEY_USER_INFO, "")
        // A missing or empty entry returns null without calling Gson.
        if (userJson.isNullOrEmpty()) return null
        return gson.fromJson(userJson, UserInfo::class.java)
    }

    fun storeAuth(userInfo: UserInfo): Boolean {
        SpExt.authSp.edit().apply {
            putString(KEY_TOKEN, userInfo.token)
            putString(KEY_USER_INFO, userInfo.toJson())
            // Returns the result of commit(), so callers learn whether the write succeeded;
            // refreshAuth writes the same keys but discards that result.
            return commit()
        }
    }

    fun refreshAuth(userInfo: UserInfo) {
        SpExt.authSp.edit().apply {
            putString(KEY_TOKEN, userInfo.token)
            putString(KEY_USER_INFO, userInfo.toJson())
            commit()
        }
    }

    fun clearAuth() {
        SpExt.authSp.edit().apply {
            // clear() also removes the first-launch flag, so isFirst() returns true again
            // afterwards.
            clear()
            commit()
        }
    }
}
