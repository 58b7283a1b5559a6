/*
 * Brings a font list in line with the files on disk and then shows it. load() first runs
 * CheckFontFilesCoroutine on the IO dispatcher, which restarts downloads for fonts whose file is
 * gone and rebuilds the fragment's fontsList and fontsSingle. It then runs ApplyFontListCoroutine
 * on the main dispatcher, which either reports one font to fontListener or refills the adapter.
 * Both steps share state through the TextFragment, so the main step depends on the lists the IO
 * step just rebuilt.
 */
package app.background

import android.text.TextUtils
import model.FontItem
import app.task.FontDownloadTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class LoadFontsCoroutine(
    private val fragment: TextFragment,
    private val fonts : List<FontItem>) {

    suspend fun load() {
        withContext(Dispatchers.IO) {
            CheckFontFilesCoroutine(fragment).check(fonts)
        }
        withContext(Dispatchers.Main) {
            ApplyFontListCoroutine(fragment).applyFontList()
        }
    }

    private class CheckFontFilesCoroutine(private val fragment: TextFragment) {

        fun check(
            fonts : List<FontItem>
        ) {
            // Fonts marked as downloaded whose local file is missing are reset and fetched again
            for (item in fonts) {
                if (item.fontType == 2) {
                    if(!TextUtils.isEmpty(item.localPath)) {
                        val file = File(item.localPath)
                        if (!file.exists()) {
                            item.fontType = 1
                            item.progress = 0
                            item.size = 0
                            // Empties localPath so the download task starts from an item with no
                            // path.
                            if (!file.exists() || file.length() == 0L) {
                                file.delete()
                                item.localPath = ""
                            }
                            // The download runs on its own thread and is not awaited, so load()
                            // reaches the main step before it finishes.
                            Thread(FontDownloadTask(0, fragment, item)).start()
                        }
                    } else {
                        // The same reset happens when the path is empty; here the task gets 1 as
                        // its first argument instead of 0.
                        item.fontType = 1
                        item.progress = 0
                        item.size = 0
                        if (!TextUtils.isEmpty(item.localPath)) {
                            File(item.localPath).delete()
                        }

                        Thread(FontDownloadTask(1, fragment, item)).start()
                    }
                }

            }

            if(!fragment.isSingleFontUpdate) {
                fragment.fontsList.clear()
                fragment.fontsList.addAll(fragment.fontsBackup)
                fragment.fontsList.addAll(fonts)
            }
            // fontsSingle is rebuilt on every call as fontsBackup followed by fonts: with 3 backup
            // entries, fonts[2] sits at index 5.
            fragment.fontsSingle.clear()
            fragment.fontsSingle.addAll(fragment.fontsBackup)
            fragment.fontsSingle.addAll(fonts)
        }
    }

    private class ApplyFontListCoroutine(private var fragment: TextFragment) {
        fun applyFontList() {
            if (fragment.isSingleFontUpdate) {
                // An out-of-range singleIndex skips the callback, yet the flag below is still
                // cleared.
                if (fragment.singleIndex < fragment.fontsSingle.size) {
                    val font = fragment.fontsSingle[fragment.singleIndex]
                    fragment.fontListener?.onFontChanged(
                        fragment.singleIndex,
                        font.localPath
                    )
                }
                fragment.isSingleFontUpdate = false
            } else {
                // fontAdapter must be set by now, or !! throws.
                val adapter = fragment.fontAdapter!!
                adapter.items.clear()
                adapter.items.addAll(fragment.fontsList)
                adapter.notifyDataSetChanged()
            }
        }

    }
}
