package com.iot.inspection.config

/**
 * Title:分页常量
 */
object PageConstants {

    /**
     * 一页的size
     */
    const val NORMAL_PAGE_SIZE = 20

    /**
     * 无限页大小
     */
    const val MAX_PAGE_SIZE = 10_000

    /**
     * 初始页索引
     */
    const val INIT_PAGE = 1
}
