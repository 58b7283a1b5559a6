package belbenor.cutout.photoeditor

import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * The cover image from the fallback host: when it fails too, the bundled front page stays and no
 * further retry is made.
 */
class FallbackImageListener(private val activity: MainActivity) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        Log.w("MainActivity", "cover image unavailable: $model")
        activity.coverImageUrl = null
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean) = false
}
