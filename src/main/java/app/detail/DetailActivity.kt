package app.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.theme.ThemeManager
import belbenor.cutout.photoeditor.R
import event.DetailActivityFinishEvent
import org.greenrobot.eventbus.EventBus

/**
 * A media detail screen: a toolbar over one DetailFragment. The screen that opened it
 * (args-from-fragment) gets back the item last shown (key-result-shared) to return the shared
 * element to, and hears DetailActivityFinishEvent as it finishes.
 */
abstract class DetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before the views are made.
        applyTheme(ThemeManager.getInstance(this).isDarkMode)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        val toolbar = findViewById<Toolbar>(R.id.detail_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(showBackButton())
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Without a back button the bar shows nothing: the page's own toolbar (if any) takes its place.
        toolbar.visibility = if (showBackButton()) View.VISIBLE else View.GONE
    }

    open fun showBackButton() = false

    abstract fun createFragment(bundle: Bundle?): DetailFragment

    abstract fun applyTheme(isDark: Boolean)

    fun showFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.detail_container, createFragment(intent.extras)).commit()
    }

    fun currentFragment(): DetailFragment = supportFragmentManager.findFragmentById(R.id.detail_container) as DetailFragment

    override fun onBackPressed() {
        val data = Intent()
        data.putExtra("key-result-shared", currentFragment().currentItem)
        data.putExtra("args-from-fragment", intent.getStringExtra("args-from-fragment"))
        setResult(Activity.RESULT_OK, data)
        super.onBackPressed()
    }

    override fun finish() {
        EventBus.getDefault().post(DetailActivityFinishEvent(intent.getStringExtra("args-from-fragment"), false))
        super.finish()
    }
}
