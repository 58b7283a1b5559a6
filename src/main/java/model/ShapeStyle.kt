package model

/**
 * Where a cut shape stood on the shape view, so that shape mode can be restored.
 */
data class ShapeStyle(
    val offsetX: Float, val offsetY: Float, val degree: Float, val centerX: Float, val centerY: Float,
    val shapeHeight: Float, val shapeWidth: Float, val scaleX: Float, val scaleY: Float,
    val touchX: Float, val touchY: Float, val startX: Float, val startY: Float,
    val leftTopX: Float, val leftTopY: Float, val rightBottomX: Float, val rightBottomY: Float,
    val leftBottomX: Float, val leftBottomY: Float, val rightTopX: Float, val rightTopY: Float,
    val scale: Float, val lastX: Float, val lastY: Float
)
