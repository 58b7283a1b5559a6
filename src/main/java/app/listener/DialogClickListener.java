package app.listener;

import android.view.View;

import app.brabevik.PromotionDialog;
import app.brabevik.RewardActionHandler;

import belbenor.cutout.photoeditor.R;

/** Clicks of the coins dialog (kind 1): close, get coins, remove ads with coins. Each closes the dialog first. */
public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final PromotionDialog dialog;
    public final RewardActionHandler handler;

    public DialogClickListener(int kind, PromotionDialog dialog, RewardActionHandler handler) {
        this.kind = kind;
        this.dialog = dialog;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        int id = v.getId();
        if (id == R.id.layout_get_coins) {
            handler.requestReward();
        } else if (id == R.id.layout_coins_enough) {
            handler.spendCoins();
        }
    }
}
