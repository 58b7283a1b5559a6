/*
 * Draws a saturation/value square for the hue it holds and turns touches into a colour. setInit
 * and setHue set the hue and rebuild the gradient through updateShader, which onSizeChanged also
 * calls once the view has a size. onDraw paints that gradient plus a ring marking the current
 * pick, which onTouchEvent moves. colorInfo packs hue, saturation, value and their colour, and is
 * what the listener receives.
 */
package com.fenvaro.cutoutbackgroud.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import bean.ColorInfo

/**
 * Saturation/value square for one hue: left to right goes from grey to the full colour, top to
 * bottom from bright to black. A touch or drag picks a colour and reports it as a new ColorInfo.
 */
class BackgroundColorPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    interface OnColorChangedListener {
        fun onColorChanged(colorInfo: ColorInfo)
    }

    private val squarePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()
    private var listener: OnColorChangedListener? = null
    private var hue = 0F
    private var saturation = 1F
    private var value = 1F

    init {
        markerPaint.style = Paint.Style.STROKE
        markerPaint.color = Color.WHITE
        markerPaint.strokeWidth = 2F * resources.displayMetrics.density
    }

    fun setOnColorChangedListener(listener: OnColorChangedListener?) {
        this.listener = listener
    }

    /**
     * Restores a saved pick without telling the listener; saturation and value are clamped to
     * 0..1, while the hue is taken as given.
     */
    fun setInit(colorInfo: ColorInfo) {
        hue = colorInfo.hue
        saturation = colorInfo.saturation.coerceIn(0F, 1F)
        value = colorInfo.value.coerceIn(0F, 1F)
        updateShader()
    }

    /**
     * Keeps the current saturation and value, so a new hue reports the same spot of the square in
     * the new colour.
     */
    fun setHue(hue: Float) {
        this.hue = hue
        updateShader()
        listener?.onColorChanged(colorInfo())
    }

    fun colorInfo(): ColorInfo {
        val info = ColorInfo()
        info.hue = hue
        info.saturation = saturation
        info.value = value
        info.color = Color.HSVToColor(floatArrayOf(hue, saturation, value))
        return info
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateShader()
    }

    /**
     * Before the first layout, width and height are 0; the shader is then left as it is, and
     * onSizeChanged calls this again with a real size.
     */
    private fun updateShader() {
        bounds.set(0F, 0F, width.toFloat(), height.toFloat())
        if (width > 0 && height > 0) {
            val pure = Color.HSVToColor(floatArrayOf(hue, 1F, 1F))
            val saturationShader = LinearGradient(0F, 0F, width.toFloat(), 0F, Color.WHITE, pure, Shader.TileMode.CLAMP)
            val valueShader = LinearGradient(0F, 0F, 0F, height.toFloat(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP)
            // Multiplying the top-to-bottom white-to-black gradient by the left-to-right
            // white-to-hue gradient gives white at top left, the pure hue at top right and black
            // along the bottom.
            squarePaint.shader = ComposeShader(valueShader, saturationShader, PorterDuff.Mode.MULTIPLY)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(bounds, squarePaint)
        // Example: in a 300 x 200 view, saturation 0.5 and value 0.25 put the marker at (150,
        // 150).
        canvas.drawCircle(saturation * width, (1F - value) * height, 6F * resources.displayMetrics.density, markerPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Keeps a scrolling or dragging parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                if (width > 0 && height > 0) {
                    // A finger dragged outside the square is clamped: x 450 in a 300-wide view
                    // gives saturation 1, and y -10 gives value 1.
                    saturation = (event.x / width).coerceIn(0F, 1F)
                    value = 1F - (event.y / height).coerceIn(0F, 1F)
                    invalidate()
                    listener?.onColorChanged(colorInfo())
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
