// Stand-in for the maker's cutout view library (com.fenvaro.cutout.view): the base of the cutout views. It shows a
// bitmap fit-centred, maps touches to the bitmap's pixels and saves results as PNG files off the UI thread.
package com.fenvaro.cutout.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors

open class DetailView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface CutoutViewListener {
        fun onScaleChanged(scale: Float)
        fun onOperateChanged(state: Int, lastSize: Int, nextSize: Int)
        fun onLoadingDone(saved: Boolean)
        fun onCutoutSaved(bitmap: Bitmap?, path: String?)
        fun onCutoutFinished(original: Bitmap?, cutout: Bitmap?)
        fun onImageSaved(bitmap: Bitmap?, path: String?)
    }

    @Volatile
    protected var picture: Bitmap? = null
    /** Bitmap pixels to view pixels. */
    protected val imageMatrix = Matrix()
    private var saveName: String? = null

    open fun setBitmap(bitmap: Bitmap?) {
        picture = bitmap?.let { if (it.config == Bitmap.Config.HARDWARE) it.copy(Bitmap.Config.ARGB_8888, false) else it }
        fit()
        postInvalidate()
    }

    fun setSaveName(name: String?) {
        saveName = name
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fit()
    }

    private fun fit() {
        val b = picture ?: return
        if (width == 0 || height == 0) return
        val scale = Math.min(width / b.width.toFloat(), height / b.height.toFloat())
        imageMatrix.setScale(scale, scale)
        imageMatrix.postTranslate((width - b.width * scale) / 2, (height - b.height * scale) / 2)
    }

    protected fun imageScale(): Float = FloatArray(9).also { imageMatrix.getValues(it) }[Matrix.MSCALE_X]

    protected fun viewToBitmap(): Matrix = Matrix().also { imageMatrix.invert(it) }

    /** Runs work on the save thread and hands its result to done on the UI thread. */
    protected fun <T> runSave(work: () -> T, done: (T) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        executor.execute {
            val result = work()
            main.post { done(result) }
        }
    }

    /** Writes bitmap as a PNG under the app's cache and returns its path. */
    protected fun savePng(bitmap: Bitmap): String {
        val dir = File(context.cacheDir, "cutout")
        dir.mkdirs()
        val name = saveName?.takeIf { it.isNotEmpty() } ?: "cutout_" + System.currentTimeMillis()
        val file = File(dir, "$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "cutout-save").apply { isDaemon = true } }
    }
}
