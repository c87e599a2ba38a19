/*
 * Draws the source bitmap, through a clamped shader, into a pooled bitmap of the same size clipped
 * to a rounded rectangle with a radius given in dp. Equality, hash code and disk cache key all
 * depend only on the radius.
 */
package com.iot.inspection.ext

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.iot.inspection.App

import java.security.MessageDigest

/**
 * Glide 的自定义圆角Transform
 */
class GlideRoundTransform(private val round: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool,toTransform: Bitmap,outWidth: Int, outHeight: Int): Bitmap {
        // Output keeps the source size; outWidth and outHeight are not used.
        val bitmap = pool.get(toTransform.width,toTransform.height,Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint().apply {
            shader = BitmapShader(toTransform,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP)
            isAntiAlias = true
        }
        val rectF = RectF(0f,0f,toTransform.width.toFloat(),toTransform.height.toFloat())
        // Converts the dp radius to pixels: round 8 at density 2.0 gives 16.5 px.
        canvas.drawRoundRect(rectF,(round * App.app.resources.displayMetrics.density + 0.5f), (round * App.app.resources.displayMetrics.density + 0.5f),paint)
        return bitmap
    }

    // The radius is part of the key, so two radii of one image are cached apart.
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("GlideRoundTransform$round".toByteArray())
    }

    /**
     * Equal radii compare equal, letting Glide reuse cached results.
     */
    override fun equals(other: Any?) = other is GlideRoundTransform && other.round == round

    override fun hashCode() = "GlideRoundTransform$round".hashCode()

}
