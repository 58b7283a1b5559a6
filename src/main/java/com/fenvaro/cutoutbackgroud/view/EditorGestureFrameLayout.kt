package com.fenvaro.cutoutbackgroud.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Frame layout whose children are drawn through a transform (zoom/pan of the editor). The
 * gesture state writes matrix and its inverse; touches are mapped back through the inverse so
 * children receive them in their own coordinates.
 */
open class EditorGestureFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    @JvmField
    val matrix = Matrix()

    @JvmField
    val matrixInverse = Matrix()

    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        canvas.concat(matrix)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val mapped = MotionEvent.obtain(event)
        mapped.transform(matrixInverse)
        try {
            return super.dispatchTouchEvent(mapped)
        } finally {
            mapped.recycle()
        }
    }
}
