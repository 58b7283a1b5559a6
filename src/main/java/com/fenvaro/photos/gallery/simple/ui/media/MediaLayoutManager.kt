/*
 * Lays the media grid out in spanCount columns, adding nothing else.
 */
package com.fenvaro.photos.gallery.simple.ui.media

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class MediaLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount)
