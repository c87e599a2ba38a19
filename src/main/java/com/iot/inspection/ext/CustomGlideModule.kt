package com.iot.inspection.ext

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * 一个简单的GlideModule
 */
@GlideModule
class CustomGlideModule : AppGlideModule()
