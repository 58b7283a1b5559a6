/*
 * Draws a faint full ring with a rounded quarter arc on top, and turns the arc with an endless
 * animator whose value is the arc's angle. The animator runs only while the view is attached and
 * shown: attaching starts it if visible, visibility changes start or stop it, and detaching stops
 * it.
 */
package com.fenvaro.cutoutbackgroud.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import belbenor.cutout.photoeditor.R

/**
 * Indeterminate round progress: a quarter arc that turns over a faint ring while the view is shown.
 */
class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()
    private var angle = 0F
    /**
     * One full turn, 0 to 360 degrees, per second at constant speed, repeated without end.
     */
    private val animator = ValueAnimator.ofFloat(0F, 360F)

    init {
        val stroke = 4F * resources.displayMetrics.density
        ringPaint.style = Paint.Style.STROKE
        ringPaint.strokeWidth = stroke
        ringPaint.color = ContextCompat.getColor(context, R.color.download_progress_track_views)
        arcPaint.style = Paint.Style.STROKE
        arcPaint.strokeWidth = stroke
        arcPaint.strokeCap = Paint.Cap.ROUND
        arcPaint.color = ContextCompat.getColor(context, R.color.download_progress_fill_views)
        animator.duration = 1000L
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            angle = it.animatedValue as Float
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Half a stroke in from the edges, so the stroke is not cut off by the view's bounds.
        val inset = ringPaint.strokeWidth / 2F
        val size = minOf(width, height).toFloat()
        bounds.set(inset, inset, size - inset, size - inset)
        // Centres the square in the view: a 100 x 60 view gives size 60 and moves the square 20 to
        // the right.
        bounds.offset((width - size) / 2F, (height - size) / 2F)
        canvas.drawOval(bounds, ringPaint)
        // Canvas angles start at three o'clock, so subtracting 90 starts the arc at twelve o'clock
        // when angle is 0.
        canvas.drawArc(bounds, angle - 90F, 90F, false, arcPaint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility == VISIBLE) animator.start()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Changes before attaching are left to onAttachedToWindow; isShown also checks that every
        // ancestor is visible.
        if (!isAttachedToWindow) return
        if (visibility == VISIBLE && isShown) animator.start() else animator.cancel()
    }

    override fun onDetachedFromWindow() {
        // Stops the endless animator so it does not keep redrawing a view that is no longer in a
        // window.
        animator.cancel()
        super.onDetachedFromWindow()
    }
}
