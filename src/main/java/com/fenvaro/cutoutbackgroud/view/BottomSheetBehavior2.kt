package com.fenvaro.cutoutbackgroud.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.shape.MaterialShapeDrawable

/**
 * Bottom sheet behaviour of the editor panels. It keeps the sheet's shape background (whose corner
 * interpolation follows the sheet) and the bottom window inset, which is added to the peek height
 * so the collapsed sheet stays above the navigation bar.
 */
open class BottomSheetBehavior2<V : View> : BottomSheetBehavior<V> {

    @JvmField
    var shapeDrawable: MaterialShapeDrawable? = null

    @JvmField
    var insetBottom = 0

    /** The part of the current peek height that is insetBottom. */
    private var appliedInset = 0

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun setPeekHeight(peekHeight: Int) {
        appliedInset = if (peekHeight == PEEK_HEIGHT_AUTO) 0 else insetBottom
        super.setPeekHeight(peekHeight + appliedInset)
    }

    /** Applies the current insetBottom to the peek height. */
    fun applyInsetBottom() {
        val peek = peekHeight
        setPeekHeight(if (peek == PEEK_HEIGHT_AUTO) peek else peek - appliedInset)
    }
}
