package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that reports pinch gestures: spreading the fingers zooms in, pinching them
 * together zooms out. Two-finger touches do not scroll, and the cells take no part of them as a tap.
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

    /** Set once a second finger lands: the cells got their cancel and see nothing more of this gesture. */
    private var pinching = false

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        detector.onTouchEvent(ev)
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) pinching = false
        if (!pinching && (ev.pointerCount > 1 || detector.isInProgress)) {
            pinching = true
            val cancel = MotionEvent.obtain(ev).apply { action = MotionEvent.ACTION_CANCEL }
            super.dispatchTouchEvent(cancel)
            cancel.recycle()
        }
        return if (pinching) true else super.dispatchTouchEvent(ev)
    }
}
