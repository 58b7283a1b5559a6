// Stand-in for the maker's AI cutout library view (com.fenvaro.aicutoutlib): the backdrop behind the cutout, the
// given bitmap tiled over the whole view.
package com.fenvaro.aicutoutlib.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class SolsaRexBgView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint()

    fun setCutoutBackgroundBitmap(bitmap: Bitmap) {
        paint.shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (paint.shader != null) canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
