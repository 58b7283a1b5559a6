/*
 * Holds one shape: an optional Path and an icon resource id.
 */
package x4

import android.graphics.Path

class CutoutShape {
    var path: Path? = null
    var iconRes = 0
}
