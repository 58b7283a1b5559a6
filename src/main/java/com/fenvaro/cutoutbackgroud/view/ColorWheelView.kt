/*
 * Draws a hue ring from a sweep gradient and turns the angle of a touch around the centre into a
 * hue. setHue brings any angle into 0..360 and redraws; touches go through it and then report the
 * hue to the listener. The ring's width and radius come from the shorter side, and the gradient is
 * rebuilt in onSizeChanged.
 */
package com.fenvaro.cutoutbackgroud.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Hue ring: a touch or drag on the ring picks the hue (0..360, clockwise from the right) and
 * reports it to the listener; a small circle marks the current hue.
 */
class ColorWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    interface OnColorChangedListener {
        fun onHueChanged(hue: Float)
    }

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var listener: OnColorChangedListener? = null
    var hue = 0F
        private set

    init {
        ringPaint.style = Paint.Style.STROKE
        markerPaint.style = Paint.Style.STROKE
        markerPaint.color = Color.WHITE
        markerPaint.strokeWidth = 2F * resources.displayMetrics.density
    }

    fun setHue(hue: Float) {
        // Brings any angle into 0..360: -90 gives 270 and 450 gives 90.
        this.hue = ((hue % 360F) + 360F) % 360F
        invalidate()
    }

    fun setOnColorChangedListener(listener: OnColorChangedListener?) {
        this.listener = listener
    }

    private fun ringWidth() = min(width, height) / 8F

    /**
     * Puts the ring's outer edge on the shorter side: a 200 x 240 view gives width 25 and radius
     * 87.5.
     */
    private fun ringRadius() = min(width, height) / 2F - ringWidth() / 2F

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Seven stops at 0, 60 ... 360 degrees; the last wraps to 0, red again, so the sweep
        // closes without a seam. The null positions spread the stops evenly.
        val colors = IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60F % 360F, 1F, 1F)) }
        ringPaint.shader = SweepGradient(w / 2F, h / 2F, colors, null)
        ringPaint.strokeWidth = ringWidth()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2F
        val cy = height / 2F
        val radius = ringRadius()
        canvas.drawCircle(cx, cy, radius, ringPaint)
        val rad = Math.toRadians(hue.toDouble())
        canvas.drawCircle(cx + radius * cos(rad).toFloat(), cy + radius * sin(rad).toFloat(), ringWidth() / 2F, markerPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                // Any touch in the view counts, by its angle alone. Because y grows downwards, a
                // touch straight below the centre gives 90 and one straight above gives -90, which
                // setHue turns into 270.
                val degrees = Math.toDegrees(atan2((event.y - height / 2F).toDouble(), (event.x - width / 2F).toDouble())).toFloat()
                setHue(degrees)
                listener?.onHueChanged(hue)
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
