// Stand-in for the maker's AI cutout library view (com.fenvaro.aicutoutlib): the brush engine of the cutout dialog.
// A mask (opaque = kept) starts from the AI result or the whole image; brush strokes restore (mode 1) or erase
// (mode 3) it, with undo/redo stacks, and SaveTask writes the masked image to a PNG file.
package com.fenvaro.aicutoutlib.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import com.fenvaro.cutout.view.DetailView
import x4.CutoutResult

/**
 * Keeps a mask the size of the picture, starts it from the AI bitmap scaled to fit or from opaque
 * black, and redraws every stroke on the undo list over it on each rebuild. The cutout is a copy
 * of the picture kept through that mask with DST_IN. In modes 1 and 3 a touch builds a stroke in
 * bitmap pixels, dividing its width and blur by the view's scale. The stroke joins the undo list
 * only when the finger lifts: the redo list is then cleared and the listener gets the step state.
 * Undo and redo move the last stroke between the two lists and rebuild the mask. SaveTask copies
 * the cutout under the view's lock on the save thread and reports back on the UI thread. In this
 * stub setSaveType has an empty body, and setCutoutBackground does not use its white flag.
 */
class MySolsaRexView(context: Context, attrs: AttributeSet?) : DetailView(context, attrs) {

    /** One brush stroke in bitmap pixels. */
    class Stroke(val path: Path, val erase: Boolean, val width: Float, val blur: Float)

    var loaded = false
    var saveTaskCount = 0
    val lastSize get() = undoList.size
    val nextSize get() = redoList.size

    private val undoList = ArrayList<Stroke>()
    private val redoList = ArrayList<Stroke>()
    private var aiBitmap: Bitmap? = null
    private var useAi = false
    private var cutout: Bitmap? = null
    private var backgroundBitmap: Bitmap? = null
    private var save = false
    private var drawMode = true
    private var showPoint = false
    private var paintSize = 25f
    private var offset = 0f
    private var gradientWidth = 0
    private var operateMode = 1
    private var shapeTitlePosition = 0
    private var shapePosition = 0
    private var current: Stroke? = null
    private var pointX = -1f
    private var pointY = -1f
    private var listener: CutoutViewListener? = null
    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = 3f }

    override fun setBitmap(bitmap: Bitmap?) {
        super.setBitmap(bitmap)
        loaded = bitmap != null
        rebuild()
    }

    fun setAiBitmap(bitmap: Bitmap?) {
        aiBitmap = bitmap
        useAi = bitmap != null
        rebuild()
    }

    fun setUseAi(use: Boolean) {
        useAi = use
        rebuild()
    }

    /** The AI state was changed from outside: the mask is built again. */
    fun setChangeAi(changed: Boolean) {
        if (changed) rebuild()
    }

    fun setSave(save: Boolean) {
        this.save = save
    }

    /** Only PNG (type 3, the type the app passes) is written. */
    fun setSaveType(type: Int) {}

    fun setDrawMode(drawMode: Boolean) {
        this.drawMode = drawMode
    }

    fun setShowPoint(show: Boolean) {
        showPoint = show
        pointX = -1f
        invalidate()
    }

    fun setPaintSize(size: Float) {
        paintSize = size
    }

    fun setOffset(offset: Float) {
        this.offset = offset
    }

    fun setGradientWidth(width: Int) {
        gradientWidth = width
    }

    fun setOperateMode(mode: Int) {
        operateMode = mode
    }

    fun setShapeTitlePosition(position: Int) {
        shapeTitlePosition = position
    }

    fun setShapePosition(position: Int) {
        shapePosition = position
    }

    fun setCutoutBackground(bitmap: Bitmap, white: Boolean) {
        backgroundBitmap = bitmap
        invalidate()
    }

    fun setCutoutViewListener(listener: CutoutViewListener) {
        this.listener = listener
    }

    /** 1: only redo possible, 2: only undo, 3: neither, 0: both. */
    private fun stepState() = when {
        undoList.isEmpty() && redoList.isEmpty() -> 3
        undoList.isEmpty() -> 1
        redoList.isEmpty() -> 2
        else -> 0
    }

    fun undo(): Int {
        if (undoList.isNotEmpty()) redoList.add(undoList.removeAt(undoList.size - 1))
        rebuild()
        return stepState()
    }

    fun redo(): Int {
        if (redoList.isNotEmpty()) undoList.add(redoList.removeAt(redoList.size - 1))
        rebuild()
        return stepState()
    }

    fun clearStep() {
        undoList.clear()
        redoList.clear()
        rebuild()
    }

    fun setCutoutParameter(result: CutoutResult?) {
        if (result == null) return
        useAi = result.useAi && aiBitmap != null
        operateMode = result.operateMode
        shapePosition = result.shapePosition
        shapeTitlePosition = result.shapeTitlePosition
        undoList.clear()
        redoList.clear()
        undoList.addAll(result.pathList.filterIsInstance<Stroke>())
        rebuild()
    }

    fun getCutoutParameter(path: String?, uri: Uri?, isUri: Boolean, white: Boolean) = CutoutResult().also {
        it.isUri = isUri && uri != null
        it.path = if (it.isUri) uri.toString() else path
        it.useAi = useAi
        it.isReset = !useAi && undoList.isEmpty()
        it.whiteBackground = white
        it.operateMode = operateMode
        it.shapePosition = shapePosition
        it.shapeTitlePosition = shapeTitlePosition
        it.pathList = ArrayList(undoList)
    }

    private fun strokePaint(stroke: Stroke) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = stroke.width
        color = Color.BLACK
        if (stroke.erase) xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        if (stroke.blur > 0) maskFilter = BlurMaskFilter(stroke.blur, BlurMaskFilter.Blur.NORMAL)
    }

    /** Mask = AI result (or all kept) plus the strokes; the cutout is the image through that mask. */
    @Synchronized
    private fun rebuild() {
        val image = picture ?: return
        val mask = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mask)
        val ai = aiBitmap
        if (useAi && ai != null) canvas.drawBitmap(ai, null, Rect(0, 0, image.width, image.height), null) else canvas.drawColor(Color.BLACK)
        for (stroke in undoList) canvas.drawPath(stroke.path, strokePaint(stroke))
        val out = image.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(out).drawBitmap(mask, 0f, 0f, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) })
        cutout = out
        postInvalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!loaded || (operateMode != 1 && operateMode != 3)) return super.onTouchEvent(event)
        pointX = event.x
        pointY = event.y + offset
        val point = floatArrayOf(pointX, pointY)
        viewToBitmap().mapPoints(point)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> current = Stroke(Path().apply { moveTo(point[0], point[1]) }, operateMode == 3,
                    paintSize / imageScale(), gradientWidth / imageScale())
            MotionEvent.ACTION_MOVE -> current?.path?.lineTo(point[0], point[1])
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> current?.let {
                it.path.lineTo(point[0], point[1])
                current = null
                pointX = -1f
                undoList.add(it)
                redoList.clear()
                rebuild()
                listener?.onOperateChanged(stepState(), lastSize, nextSize)
            }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val image = (if (drawMode) cutout else picture) ?: return
        canvas.save()
        canvas.concat(imageMatrix)
        backgroundBitmap?.let {
            val paint = Paint().apply { shader = BitmapShader(it, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT) }
            canvas.drawRect(0f, 0f, image.width.toFloat(), image.height.toFloat(), paint)
        }
        canvas.drawBitmap(image, 0f, 0f, null)
        current?.let {
            val preview = Paint(strokePaint(it)).apply { xfermode = null; color = if (it.erase) 0x80FF0000.toInt() else 0x8000FF00.toInt() }
            canvas.drawPath(it.path, preview)
        }
        canvas.restore()
        if (showPoint || pointX >= 0) {
            canvas.drawCircle(if (pointX >= 0) pointX else width / 2f, if (pointX >= 0) pointY else height / 2f, paintSize / 2, pointPaint)
        }
    }

    /** Composes the cutout off the UI thread; with save set it also writes it to a PNG file. */
    inner class SaveTask {
        fun execute() {
            val image = picture ?: return
            val saving = save
            saveTaskCount++
            runSave({
                val out = synchronized(this@MySolsaRexView) { cutout!!.copy(Bitmap.Config.ARGB_8888, false) }
                out to if (saving) savePng(out) else null
            }) { (out, path) ->
                saveTaskCount--
                if (saving) listener?.onCutoutSaved(out, path) else listener?.onCutoutFinished(image, out)
                listener?.onLoadingDone(saving)
            }
        }
    }
}
