package com.fenvaro.cutoutbackgroud.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import belbenor.cutout.photoeditor.R

/**
 * Download button that fills from left to right with the download progress (0..100) and draws its
 * text, such as "45%" or "Apply", on top.
 */
class DownLoadProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()
    private var progress = 0

    init {
        trackPaint.color = ContextCompat.getColor(context, R.color.download_progress_track_views)
        progressPaint.color = ContextCompat.getColor(context, R.color.download_progress_fill_views)
        gravity = Gravity.CENTER
    }

    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    fun getProgress(): Int = progress

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2F
        bounds.set(0F, 0F, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(bounds, radius, radius, trackPaint)
        if (progress > 0) {
            // The filled part is clipped to the rounded track, so a small progress stays inside it.
            canvas.save()
            canvas.clipRect(0F, 0F, width * progress / 100F, height.toFloat())
            canvas.drawRoundRect(bounds, radius, radius, progressPaint)
            canvas.restore()
        }
        super.onDraw(canvas)
    }
}
