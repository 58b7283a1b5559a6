package com.fenvaro.photos.gallery.simple.widget.video

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Surface
import java.io.IOException

/**
 * The one video player of the gallery (the platform's MediaPlayer). It plays one uri at a time and
 * reports to the Callback that started it: started, paused, prepared, progress (about every 100 ms),
 * and reset at the end of the video, which goes back to the start.
 */
class PlayerController private constructor(private val context: Context) {

    interface Callback {
        fun onPlaybackStarted()
        fun onPlaybackPaused()
        fun onPlaybackReset()
        fun onPlaybackProgress(position: Long, duration: Long)
        fun onPlaybackPrepared()
    }

    private var player: MediaPlayer? = null
    private var uri: Uri? = null
    private var callback: Callback? = null
    private var muted = false
    private val handler = Handler(Looper.getMainLooper())
    private val progress = object : Runnable {
        override fun run() {
            val player = player ?: return
            callback?.onPlaybackProgress(player.currentPosition.toLong(), player.duration.toLong())
            handler.postDelayed(this, 100)
        }
    }

    fun setMuted(muted: Boolean) {
        this.muted = muted
        val volume = if (muted) 0f else 1f
        player?.setVolume(volume, volume)
    }

    fun isPlaying(uri: Uri) = this.uri == uri && player?.isPlaying == true

    /** Plays uri (into texture when there is one), from where it was paused if it is the same video. */
    fun play(uri: Uri, texture: SurfaceTexture?, callback: Callback) {
        if (this.uri != uri || player == null) {
            release()
            val player = MediaPlayer()
            try {
                player.setDataSource(context, uri)
                texture?.let { player.setSurface(Surface(it)) }
                player.setOnCompletionListener {
                    handler.removeCallbacks(progress)
                    it.seekTo(0)
                    this.callback?.onPlaybackReset()
                }
                player.prepare()
            } catch (e: IOException) {
                player.release()
                return
            }
            this.player = player
            this.uri = uri
            this.callback = callback
            callback.onPlaybackPrepared()
        }
        this.callback = callback
        setMuted(muted)
        player!!.start()
        handler.removeCallbacks(progress)
        handler.post(progress)
        callback.onPlaybackStarted()
    }

    fun pause() {
        player?.pause()
        handler.removeCallbacks(progress)
        callback?.onPlaybackPaused()
    }

    fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs.toInt())
    }

    /** Stops and frees the player, if callback (or anyone, for null) started it. */
    fun release(callback: Callback? = null) {
        if (callback != null && callback != this.callback) return
        handler.removeCallbacks(progress)
        player?.release()
        player = null
        uri = null
        this.callback = null
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: PlayerController? = null

        /** The application's player (a new application, as in a new process, gets a new one). */
        @JvmStatic
        fun getInstance(context: Context): PlayerController =
            instance?.takeIf { it.context == context.applicationContext }
                ?: PlayerController(context.applicationContext).also { instance = it }
    }
}
