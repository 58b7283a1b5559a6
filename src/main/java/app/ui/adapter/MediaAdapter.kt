/*
 * Internal subclass of the grid MediaAdapter that passes the inflater and both listeners to the
 * base constructor and adds nothing else.
 */
package app.ui.adapter

import android.view.LayoutInflater
import gallery.media.DifferListener
import callback.MediaItemCallback
import grid.MediaAdapter as BaseMediaAdapter

internal class MediaAdapter(
    inflater: LayoutInflater,
    differListener: DifferListener,
    mediaHolderListener: MediaItemCallback
) : BaseMediaAdapter(inflater, differListener, mediaHolderListener)
