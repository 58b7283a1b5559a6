package app.ui.adapter

import android.view.LayoutInflater
import gallery.media.DifferListener
import gallery.media.MediaHolder
import m7.BaseMediaAdapter

/**
 * Adds no members. All behaviour comes from BaseMediaAdapter, which receives all three arguments
 * unchanged.
 */
internal class MediaAdapter(
    inflater: LayoutInflater,
    differListener: DifferListener,
    mediaHolderListener: MediaHolder.MediaCallback
) : BaseMediaAdapter(inflater, differListener, mediaHolderListener)
