/*
 * Tracks one font download's WorkManager progress and mirrors it onto a FontItem, the
 * TextFragment's fields and its FontAdapter row. Each change first copies the item's progress to
 * the fragment and then adjusts it by state. While running, the worker's reported percent is used.
 * Success sets 100 and refreshes the shown list, and failure resets the item to 0 and shows a
 * toast. The resulting progress is written back to the item, and its row at adapterPosition is
 * redrawn.
 */
package app.background;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import app.cutout.adapter.FontAdapter;
import model.FontItem;

import java.util.Iterator;
import java.util.Objects;

public final class DownloadProgressObserver implements Observer<WorkInfo> {
    public final FontItem item;
    public final TextFragment owner;
    public final int adapterPosition;

    public DownloadProgressObserver(FontItem item, TextFragment owner, int adapterPosition) {
        this.item = item;
        this.owner = owner;
        this.adapterPosition = adapterPosition;
    }

    @Override
    public final void onChanged(WorkInfo workInfo) {
        // A null WorkInfo throws NullPointerException here.
        Objects.requireNonNull(workInfo);
        Data progressData = workInfo.getProgress();
        // Without an item, nothing is updated.
        if (item != null) {
            // Starts from the item's own progress. States other than running, succeeded or failed
            // therefore write it back unchanged.
            owner.downloadProgress = item.progress;
            WorkInfo.State state = workInfo.getState();
            if (state != WorkInfo.State.RUNNING) {
                int j = 0;
                if (state != WorkInfo.State.SUCCEEDED) {
                    if (state == WorkInfo.State.FAILED) {
                        owner.isDownloading = false;
                        // On failure the item goes back to fontType 1, with zero progress and
                        // download state 0, and the fragment stops counting as downloading.
                        item.fontType = 1;
                        item.progress = 0;
                        item.downloadState = 0;
                        owner.downloadProgress = 0;
                        Toast.makeText(owner.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Success sets full progress, and sets fontType and download state to 2.
                    owner.downloadProgress = 100;
                    item.fontType = 2;
                    item.downloadState = 2;
                    // the matching entry of the font list, or the observed item if none matches
                    FontItem downloadedItem = item;
                    Iterator iterator = owner.fontsList.iterator();
                    // Finds the first entry in fontsList with the same name.
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        Object next = iterator.next();
                        if (((FontItem) next).fileName.equals(item.fileName)) {
                            downloadedItem = (FontItem) next;
                            break;
                        }
                    }
                    // shownFontItems becomes a copy of the full fontsList, replacing whatever it
                    // held.
                    owner.shownFontItems.clear();
                    owner.shownFontItems.addAll(owner.fontsList);
                    FontAdapter fontAdapter = owner.fontAdapter;
                    Objects.requireNonNull(fontAdapter);
                    // This is a linear search for the row of the entry with the same file name;
                    // with no match, j is reset to 0. E.g. five fonts with the match at index 3
                    // give j = 3.
                    int size = owner.fontsList.size();
                    while (true) {
                        if (j >= size) {
                            j = 0;
                            break;
                        } else if (owner.fontsList.get(j).fileName.equals(item.fileName)) {
                            break;
                        } else {
                            ++j;
                        }
                    }
                    // On success the adapter is updated twice: here with the list entry at j, and
                    // below with the observed item at adapterPosition.
                    fontAdapter.updateItem(downloadedItem, j);
                }
            } else {
                owner.isDownloading = true;
                // The worker reports its percent under this key; 0 is used if the key is absent.
                owner.downloadProgress = progressData.getInt("key-download-progress", 0);
                item.downloadState = 1;
            }
            item.progress = owner.downloadProgress;
            FontAdapter fontAdapter = owner.fontAdapter;
            Objects.requireNonNull(fontAdapter);
            fontAdapter.updateItem(item, adapterPosition);
        }
    }
}
