/*
 * Applies a sticker group's colour and download flag to a StickerDetailFragment. A downloaded
 * group moves the fragment and its adapter to state 4 and hides the download button.
 */
package app.background;

import android.graphics.Color;
import android.view.View;

import model.StickerGroupItem;

public final class StickerStatusObserver implements androidx.lifecycle.Observer {
    public final StickerDetailFragment fragment;

    public StickerStatusObserver(StickerDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object groupItem) {
        StickerGroupItem stickerGroup = (StickerGroupItem) groupItem;
        if (stickerGroup != null) {
            // bgColor is parsed with Color.parseColor, so it takes forms such as #RRGGBB.
            fragment.stickerDetailMain.setBackgroundColor(Color.parseColor(stickerGroup.bgColor));
        }
        if (stickerGroup == null) {
            return;
        }
        if (stickerGroup.downloaded) {
            fragment.downloadState = 4;
            fragment.tvStickerDownload.setVisibility(View.GONE);
            fragment.downloadProgress = 100;
            fragment.adapter.downloadState = fragment.downloadState;
        } else {
            int state = fragment.downloadState;
            // Outside states 1 and 2 the button resets to state 0; during them it shows the
            // percentage, such as 40%.
            if (state != 2 && state != 1) {
                fragment.downloadState = 0;
                fragment.tvStickerDownload.setVisibility(View.VISIBLE);
            } else {
                fragment.tvStickerDownload.setText(fragment.downloadProgress + "%");
            }
        }
    }
}
