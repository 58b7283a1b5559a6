package com.fenvaro.cutoutbackgroud.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view whose left compound drawable and text are centred together as one block, instead of
 * the drawable sticking to the left edge.
 */
class DrawableCenterTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    override fun onDraw(canvas: Canvas) {
        val left = compoundDrawables[0]
        if (left != null) {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            val textWidth = paint.measureText(text.toString())
            val bodyWidth = textWidth + left.intrinsicWidth + compoundDrawablePadding
            val available = width - paddingLeft - paddingRight
            canvas.save()
            canvas.translate((available - bodyWidth) / 2F, 0F)
            super.onDraw(canvas)
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
    }
}
