package com.fenvaro.photos.gallery.simple.widget.video.frame

import android.net.Uri

/** One frame of the thumbnail strip: the video's frame at timeUs, or a blank pad for Uri.EMPTY. */
class Thumbnail(val uri: Uri, val timeUs: Long)
