// Stand-in for the maker's cutout view library (com.fenvaro.cutout.view): the shape cutter. It lays a shape path over
// the image (drag to move, two fingers to scale and turn) and SaveTask writes the image clipped to it to a PNG file.
package com.fenvaro.cutout.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import model.ShapeStyle

/**
 * Draws the picture dimmed, then again at full alpha clipped to the shape path, with a white
 * outline around it. The path is scaled to shapeWidth by shapeHeight about its own centre, then
 * scaled by scale, turned by degree and moved to the centre plus the drag offset. place sets the
 * shape's size only while shapeWidth is not above 0. One finger drags the offset, and two fingers
 * change scale and angle by how far apart they move and how they turn. SaveTask maps the path to
 * bitmap pixels, records the fields as a ShapeStyle and writes the clipped picture to a PNG off
 * the UI thread.
 */
class ShapeView(context: Context, attrs: AttributeSet?) : DetailView(context, attrs) {

    interface ShapeViewListener {
        fun onShapeSaved(bitmap: Bitmap?, path: String?, shapeStyle: ShapeStyle?)
        fun onShapeCleared()
        fun onSaveFinished()
    }

    var offsetX = 0f
    var offsetY = 0f
    var degree = 0f
    var centerX = 0f
    var centerY = 0f
    var shapeHeight = 0f
    var shapeWidth = 0f
    var shapeScaleX = 1f
    var shapeScaleY = 1f
    var touchX = 0f
    var touchY = 0f
    var startX = 0f
    var startY = 0f
    var leftTopX = 0f
    var leftTopY = 0f
    var rightBottomX = 0f
    var rightBottomY = 0f
    var leftBottomX = 0f
    var leftBottomY = 0f
    var rightTopX = 0f
    var rightTopY = 0f
    var scale = 1f
    var lastX = 0f
    var lastY = 0f
    var saveTaskCount = 0

    private var shape: Path? = null
    private var listener: ShapeViewListener? = null
    private var lastDistance = 0f
    private var lastAngle = 0f
    private val dimPaint = Paint().apply { alpha = 80 }
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = 3f }

    fun setShapeViewListener(listener: ShapeViewListener) {
        this.listener = listener
    }

    fun setShapePath(path: Path?) {
        shape = path
        if (path == null) listener?.onShapeCleared() else place()
        invalidate()
    }

    override fun setBitmap(bitmap: Bitmap?) {
        super.setBitmap(bitmap)
        place()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        place()
    }

    /** A new shape starts centred on the image, 0.6 of its shorter side. */
    private fun place() {
        val b = picture ?: return
        if (shape == null || width == 0 || shapeWidth > 0f) return
        val rect = RectF(0f, 0f, b.width.toFloat(), b.height.toFloat())
        imageMatrix.mapRect(rect)
        shapeWidth = Math.min(rect.width(), rect.height()) * 0.6f
        shapeHeight = shapeWidth
        centerX = rect.centerX()
        centerY = rect.centerY()
    }

    /** The shape path to view pixels; it also records the corners of the shape's box. */
    private fun shapeMatrix(src: Path): Matrix {
        val bounds = RectF()
        src.computeBounds(bounds, true)
        shapeScaleX = shapeWidth / Math.max(bounds.width(), 1f)
        shapeScaleY = shapeHeight / Math.max(bounds.height(), 1f)
        val place = Matrix()
        place.setScale(scale, scale)
        place.postRotate(degree)
        place.postTranslate(centerX + offsetX, centerY + offsetY)
        val corners = floatArrayOf(-shapeWidth / 2, -shapeHeight / 2, shapeWidth / 2, -shapeHeight / 2,
                shapeWidth / 2, shapeHeight / 2, -shapeWidth / 2, shapeHeight / 2)
        place.mapPoints(corners)
        leftTopX = corners[0]; leftTopY = corners[1]; rightTopX = corners[2]; rightTopY = corners[3]
        rightBottomX = corners[4]; rightBottomY = corners[5]; leftBottomX = corners[6]; leftBottomY = corners[7]
        val matrix = Matrix()
        matrix.setTranslate(-bounds.centerX(), -bounds.centerY())
        matrix.postScale(shapeScaleX, shapeScaleY)
        matrix.postConcat(place)
        return matrix
    }

    override fun onDraw(canvas: Canvas) {
        val b = picture ?: return
        canvas.drawBitmap(b, imageMatrix, dimPaint)
        val src = shape ?: return
        val path = Path()
        src.transform(shapeMatrix(src), path)
        canvas.save()
        canvas.clipPath(path)
        canvas.drawBitmap(b, imageMatrix, null)
        canvas.restore()
        canvas.drawPath(path, outlinePaint)
    }

    private fun distance(e: MotionEvent) = Math.hypot((e.getX(1) - e.getX(0)).toDouble(), (e.getY(1) - e.getY(0)).toDouble()).toFloat()

    private fun angle(e: MotionEvent) = Math.toDegrees(Math.atan2((e.getY(1) - e.getY(0)).toDouble(), (e.getX(1) - e.getX(0)).toDouble())).toFloat()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (shape == null) return super.onTouchEvent(event)
        touchX = event.x
        touchY = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x; startY = event.y; lastX = event.x; lastY = event.y
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                lastDistance = distance(event); lastAngle = angle(event)
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val rest = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(rest); lastY = event.getY(rest)
            }
            MotionEvent.ACTION_MOVE -> if (event.pointerCount >= 2) {
                val distance = distance(event)
                val angle = angle(event)
                if (lastDistance > 0) scale *= distance / lastDistance
                degree += angle - lastAngle
                lastDistance = distance; lastAngle = angle
            } else {
                offsetX += event.x - lastX; offsetY += event.y - lastY
                lastX = event.x; lastY = event.y
            }
        }
        invalidate()
        return true
    }

    private fun style() = ShapeStyle(offsetX, offsetY, degree, centerX, centerY, shapeHeight, shapeWidth, shapeScaleX, shapeScaleY,
            touchX, touchY, startX, startY, leftTopX, leftTopY, rightBottomX, rightBottomY, leftBottomX, leftBottomY,
            rightTopX, rightTopY, scale, lastX, lastY)

    /** Clips the image to the shape off the UI thread and writes the result to a PNG file. */
    inner class SaveTask {
        fun execute() {
            val image = picture ?: return
            val src = shape ?: return
            val path = Path()
            val matrix = shapeMatrix(src)
            matrix.postConcat(viewToBitmap())
            src.transform(matrix, path)
            val style = style()
            saveTaskCount++
            runSave({
                val out = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(out)
                canvas.clipPath(path)
                canvas.drawBitmap(image, 0f, 0f, null)
                out to savePng(out)
            }) { (out, savedPath) ->
                saveTaskCount--
                listener?.onShapeSaved(out, savedPath, style)
                listener?.onSaveFinished()
            }
        }
    }
}
