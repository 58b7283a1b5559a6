package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that reports pinch gestures: spreading the fingers zooms in, pinching them
 * together zooms out. Two-finger touches do not scroll.
 */
class ScaleRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    interface OnScaleListener {
        fun onZoomOut()
        fun onZoomIn()
    }

    private var onScaleListener: OnScaleListener? = null
    private var scale = 1f

    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            scale = 1f
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scale *= detector.scaleFactor
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            if (scale > 1.2f) onScaleListener?.onZoomIn() else if (scale < 0.8f) onScaleListener?.onZoomOut()
        }
    })

    fun setOnScaleListener(listener: OnScaleListener) {
        onScaleListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        detector.onTouchEvent(ev)
        return if (ev.pointerCount > 1 || detector.isInProgress) true else super.dispatchTouchEvent(ev)
    }
}
