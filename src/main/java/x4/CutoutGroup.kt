package x4

/**
 * One shape category: its title string and where its shapes start in the flat shape list.
 */
class CutoutGroup {
    var title = 0
    var startIndex = 0
    var cutoutShapeItem: List<CutoutShape> = ArrayList()
}
