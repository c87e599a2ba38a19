/*
 * Runtime-retained marker telling Gson to skip a field or property.
 */
package com.iot.inspection.ext

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class GsonIgnore
