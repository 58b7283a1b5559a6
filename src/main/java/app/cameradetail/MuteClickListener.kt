package app.cameradetail

import android.view.View
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController

/** The mute button: switches the sound and keeps the choice (key-video-play-mute) for next time. */
class MuteClickListener(private val fragment: VideoDetailFragment, private val player: PlayerController) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.isMuted = !fragment.isMuted
        fragment.muteButton.isSelected = !fragment.isMuted
        player.setMuted(fragment.isMuted)
        fragment.prefs.preferences.edit().putBoolean("key-video-play-mute", fragment.isMuted).apply()
    }
}
