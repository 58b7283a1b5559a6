package app.listener;

import app.background.StickerFragment;
import app.host.EditorCallback;

/** The screen hosting the sticker panel: its editor handle, and what "done" on the panel does. */
public interface SureListener {
    EditorCallback getPendingCallback();

    void onStickerSure(StickerFragment fragment);
}
