/*
 * Gson exclusion rule that skips any field carrying the GsonIgnore annotation and never skips
 * whole classes.
 */
package com.iot.inspection.ext

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * 在属性上加入 @GsonIgnore 注解，在 Gson 转化时，就不会将该属性参与转化。
 */
internal class GsonExcludeStrategy : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        return null != f.getAnnotation(GsonIgnore::class.java)
    }

    override fun shouldSkipClass(clazz: Class<*>) = false
}
