/*
 * One shared instance draws picture codes: createBitmap picks LENGTH characters from CHARS and
 * stores them in code. It then paints them in random dark colours on a light grey 240×80 bitmap
 * and crosses them with three random lines.
 */
package com.iot.inspection.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.util.Random

/**
 * 图形验证码: each createBitmap() draws a new random code; code is the last one drawn.
 */
class CodeUtils private constructor() {

    companion object {
        /**
         * Leaves out 0, 1, I, O, i, l and o; the 55 characters that remain give 55^4 = 9,150,625
         * possible codes.
         */
        private const val CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz"
        private const val LENGTH = 4
        private const val WIDTH = 240
        private const val HEIGHT = 80

        private val instance = CodeUtils()

        @JvmStatic
        fun getInstance() = instance
    }

    private val random = Random()

    var code: String = ""
        private set

    fun createBitmap(): Bitmap {
        code = (1..LENGTH).map { CHARS[random.nextInt(CHARS.length)] }.joinToString("")
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(238, 238, 238))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = HEIGHT * 0.6f; isFakeBoldText = true }
        code.forEachIndexed { i, c ->
            paint.color = randomColor()
            // Slots of (240 − 40) / 4 = 50 px put the characters at x = 20, 70, 120 and 170; the
            // baseline is 56 px, shifted by −5 to +4.
            canvas.drawText(c.toString(), 20f + i * (WIDTH - 40) / LENGTH, HEIGHT * 0.7f + random.nextInt(10) - 5, paint)
        }
        paint.strokeWidth = 2f
        repeat(3) {
            paint.color = randomColor()
            canvas.drawLine(
                random.nextInt(WIDTH).toFloat(), random.nextInt(HEIGHT).toFloat(),
                random.nextInt(WIDTH).toFloat(), random.nextInt(HEIGHT).toFloat(), paint
            )
        }
        return bitmap
    }

    /**
     * Each channel stays below 160, darker than the 238 grey of the background.
     */
    private fun randomColor() = Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160))
}
