/*
 * Detail screen in selection mode, built on DetailActivity. It shows the fragment on first
 * creation, sets the orientation from a stored flip setting, and creates a SelectDetailFragment
 * with a maximum selection count.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import a7.setupStatusBarAndNavigationBar
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import belbenor.cutout.photoeditor.R
import app.detail.DetailActivity
import app.detail.DetailFragment
import app.detail.SelectDetailFragment
import prefs.AppPreferences

class SelectDetailActivity : DetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            showFragment()
        }

        setupStatusBarAndNavigationBar(this, true, 0, false)

        // A fresh start copies the global flip setting; a recreated activity reuses the copy
        val screenFlip = if (savedInstanceState == null) {
            // -1 is read when no flip setting is stored, and it maps to no orientation change
            // below.
            val flip = AppPreferences.getInstance(this).preferences.getInt("key_screen_flip", -1)
            val editor: SharedPreferences.Editor = AppPreferences.getInstance(this).preferences.edit()
            editor.putInt("key-detail-screen-flip", flip)
            editor.apply()
            flip
        } else {
            AppPreferences.getInstance(this).preferences.getInt("key-detail-screen-flip", -1)
        }

        // On API 26 the requested orientation is left untouched.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // 0 gives portrait, 1 gives landscape and 2 gives the user's choice. Any other value,
            // including -1, keeps the current requestedOrientation.
            requestedOrientation = when (screenFlip) {
                0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                1 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                2 -> ActivityInfo.SCREEN_ORIENTATION_USER
                else -> requestedOrientation
            }
        }
    }

    override fun showBackButton(): Boolean {
        return true
    }

    override fun createFragment(bundle: Bundle?): DetailFragment {
        // Falls back to 9 when the bundle is null or lacks the key.
        val maxSelectCount = bundle?.getInt("args-max-select-count", 9) ?: 9
        val fragment = SelectDetailFragment()
        fragment.maxSelectCount = maxSelectCount
        // The count reaches the fragment only through this property, not through an arguments
        // bundle.
        fragment.arguments = null
        return fragment
    }

    override fun applyTheme(isDark: Boolean) {
        setTheme(if (isDark) R.style.CGallery_Select_Detail_Dark else R.style.CGallery_Select_Detail_Light)
    }
}
