/*
 * Draws a rounded rectangle of a settable colour over the whole view, then the ImageView's own
 * content, then an optional drawable on top. The setters store the colour or drawable and call
 * invalidate so onDraw repaints. Only the fill paint and the corner radius take part in drawing.
 */
package com.fenvaro.cutoutbackgroud.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import belbenor.cutout.photoeditor.R
import util.AppUtils

class BackgroundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : AppCompatImageView(context, attrs) {

    private var strokeWidth: Float = 2F
    private var cornerRadius: Float = 5F
    private val fillPaint: Paint
    private val strokePaint: Paint
    private var drawable: Drawable? = null
    private val bounds: RectF

    init {
        strokeWidth = AppUtils.dpToPx(context, 2F).toFloat()
        // Corner radius in pixels for both axes of the rounded rectangle.
        cornerRadius = AppUtils.dpToPx(context, 8F).toFloat()

        fillPaint = Paint()
        fillPaint.style = Paint.Style.FILL
        fillPaint.strokeWidth = 1F
        fillPaint.isAntiAlias = true

        strokePaint = Paint()
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        strokePaint.color = ContextCompat.getColor(context, R.color.bg_theme_color)
        strokePaint.isAntiAlias = true

        bounds = RectF()
    }

    override fun onDraw(canvas: Canvas) {
        // Covers the full view from (0,0) to (width,height), so the fill reaches the edges apart
        // from the rounded corners.
        canvas.drawRoundRect(
            0F,
            0F,
            width.toFloat(),
            height.toFloat(),
            cornerRadius,
            cornerRadius,
            fillPaint
        )
        // The background is painted first so the content and the drawable land over it.
        super.onDraw(canvas)
        drawable?.draw(canvas)

    }

    /**
     * Sets the fill colour of the rounded rectangle and repaints.
     */
    fun setCircleBackgroundColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }

    /**
     * Takes a drawable resource id. The drawable is placed at the top-left corner at its intrinsic
     * size.
     */
    fun setDrawableImage(id: Int) {
        this.drawable = ContextCompat.getDrawable(context, id)
        bounds.set(
            0F,
            0F,
            drawable!!.intrinsicWidth.toFloat(),
            drawable!!.intrinsicHeight.toFloat()
        )
        // The drawable draws within its own bounds, which start empty.
        drawable!!.setBounds(0, 0, drawable!!.intrinsicWidth, drawable!!.intrinsicHeight)
        invalidate()

    }


}
