package x4

import model.ShapeStyle

/**
 * The state of one cutout edit, handed back with the saved image so that the edit can be opened again.
 */
class CutoutResult {
    @JvmField var path: String? = null
    @JvmField var isUri = false
    @JvmField var useAi = false
    @JvmField var isReset = false
    @JvmField var whiteBackground = false
    @JvmField var operateMode = 1
    @JvmField var shapePosition = 0
    @JvmField var shapeTitlePosition = 0
    @JvmField var pathList: List<*> = emptyList<Any>()
    @JvmField var shapeStyle: ShapeStyle? = null
    @JvmField var isShape = false
}
