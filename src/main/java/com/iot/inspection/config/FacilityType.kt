/*
 * Tags Int values that name a facility kind, using codes 1 to 7, and desc maps each code to its
 * Chinese display label.
 */
package com.iot.inspection.config

@Target(
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION
)
@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
annotation class FacilityType {

    companion object {

        const val CAMERA = 1
        const val OVERFLOW_WELL = 2
        const val WATER_QUALITY = 3
        const val OUTLET = 4
        const val RIVER = 5
        const val LAKE = 6
        const val PIPELINE = 7

        /**
         * Any code outside 1 to 7 returns an empty string rather than throwing: desc(3) gives the
         * water-quality label, while desc(0) or desc(8) gives "".
         */
        fun desc(type: Int) = when(type) {
            CAMERA -> "视频监控点"
            OVERFLOW_WELL -> "溢流井"
            WATER_QUALITY -> "水质检测点"
            OUTLET -> "排口"
            RIVER -> "河道"
            LAKE -> "湖泊"
            PIPELINE -> "管线"
            else -> ""
        }
    }
}
