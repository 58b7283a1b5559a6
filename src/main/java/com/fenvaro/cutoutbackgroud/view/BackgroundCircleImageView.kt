/*
 * Draws a filled circle behind the ImageView's own content and an optional drawable, with a
 * selected state that adds an outer ring and shrinks the fill. Each setter stores its value in a
 * paint or field and calls invalidate, so onDraw repaints with it. onDraw paints the circle first,
 * then the ImageView content, then the drawable on top.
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

class BackgroundCircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : AppCompatImageView(context, attrs) {

    private var strokeWidth = 2F
    private val fillPaint: Paint
    private val strokePaint: Paint
    private var drawable: Drawable? = null
    private val bounds: RectF
    private var selected = false

    init {
        // Ring width in pixels; the inner fill radius in the selected state is also derived from
        // it.
        strokeWidth = AppUtils.dpToPx(context, 2F).toFloat()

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
        // Radii come from the width only. Example with width 100 and strokeWidth 4: the ring is
        // centred on radius 46, so it covers 44 to 48, and the fill radius is 50 - 14 = 36,
        // leaving a gap between fill and ring.
        if (selected) {
            //外层环
            canvas.drawCircle(
                width / 2F,
                height / 2F,
                width / 2F - strokeWidth,
                strokePaint
            )
            //底层
            canvas.drawCircle(
                width / 2F,
                height / 2F,
                width / 2F - 3.5F * strokeWidth,
                fillPaint
            )
        } else {
            canvas.drawCircle(width / 2F, height / 2F, width / 2F, fillPaint)
        }
        // The background circle is painted first so the ImageView content and the drawable land on
        // top of it.
        super.onDraw(canvas)
        // Drawn at the bounds set in setDrawableImage, from the view's top-left corner at
        // intrinsic size, with no centring or scaling.
        drawable?.draw(canvas)

    }

    fun setCircleBackgroundColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }

    /**
     * Takes a drawable resource id and replaces any drawable set before.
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

    fun setSelect(select: Boolean) {
        this.selected = select
        invalidate()
    }

    fun setSelectColor(color: Int) {
        strokePaint.color = color
        invalidate()
    }

}
