/*
 * Cancel listener for a PromotionDialog that records cancellation by setting a shared
 * AtomicBoolean to true.
 */
package app.brabevik;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FlagSettingCallback extends PromotionDialog.CancelListener {
    public final AtomicBoolean flag;

    public FlagSettingCallback(AtomicBoolean flag) {
        this.flag = flag;
    }

    @Override
    public void onCancel() {
        flag.set(true);
    }
}
