/*
 * Moves a StickerDownloadFragment through download states from WorkManager updates: 2 while
 * progress arrives, 3 when a failure resets the button, and 4 after success shows the apply text.
 * Progress is applied only for the fragment's own group, while its state is neither 3 nor 4 and
 * the network is up, and only when it rises.
 */
package app.background;

import android.text.TextUtils;
import android.view.View;

import androidx.work.Data;

import belbenor.cutout.photoeditor.R;

import java.util.List;

import androidx.work.WorkInfo;

/**
 * Drives a group download's UI from the first WorkInfo in the list only.
 */
public final class StickerDownloadObserver implements androidx.lifecycle.Observer {
    public final StickerDownloadFragment fragment;

    public StickerDownloadObserver(StickerDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object workInfos) {
        List list = (List) workInfos;
        if (list != null && list.size() > 0) {
            WorkInfo workInfo = (WorkInfo) list.get(0);
            if (workInfo != null) {
                Data progress = workInfo.getProgress();
                // Null when the progress data has no group name, which rules out the RUNNING
                // branch.
                String groupName = progress.getString("key-download-group-name");
                WorkInfo.State workState = workInfo.getState();
                if (workState != WorkInfo.State.RUNNING) {
                    if (workState != WorkInfo.State.SUCCEEDED) {
                        // Resets to the download button only when this group's download was in
                        // progress (state 1 or 2; failed work has no progress data). The new state is 3.
                        if (workState == WorkInfo.State.FAILED && (fragment.downloadState == 1 || fragment.downloadState == 2)) {
                            fragment.currentProgress = 0;
                            fragment.downloadState = 3;
                            fragment.mDownLoadProgressView.setVisibility(View.GONE);
                            fragment.mDownLoadProgressView.setProgress(0);
                            fragment.mDownloadText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Success is not filtered by group name or current state, unlike the
                        // RUNNING branch.
                        fragment.downloadState = 4;
                        fragment.mDownLoadProgressView.setVisibility(View.GONE);
                        fragment.mDownLoadProgressView.setProgress(0);
                        fragment.mDownLoadProgressView.setText(R.string.background_apply);
                        fragment.mUseText.setVisibility(View.VISIBLE);
                    }
                } else if (groupName != null && java.util.Objects.equals(groupName, fragment.groupName) && progress.getInt("key-download-state", 0) == 2) {
                    int state = fragment.downloadState;
                    if (state != 3 && state != 4 && fragment.isNetworkAvailable()) {
                        fragment.downloadState = 2;
                        Object value = progress.getKeyValueMap().get("key-download-progress");
                        // The progress arrives as a Float and is truncated, so 42.7 gives 42; any
                        // other type counts as 0.
                        int percent = (int) (value instanceof Float ? ((Float) value).floatValue() : 0.0F);
                        fragment.mDownLoadProgressView.setVisibility(View.VISIBLE);
                        fragment.mDownloadText.setVisibility(View.GONE);
                        // Only a value above currentProgress is posted: at 50, a 48 is skipped and
                        // a 55 is posted.
                        if (percent > fragment.currentProgress) {
                            // Posting defers the update to the view's message queue.
                            fragment.mDownLoadProgressView.post(new ProgressUpdateTask(fragment, percent));
                        }
                    }
                }
            }
        }
    }
}
