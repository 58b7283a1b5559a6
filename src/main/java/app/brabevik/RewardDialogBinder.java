/*
 * Fills the rewarded-video promotion dialog's layout. The title shows the user's coin count, and
 * the description joins three tip strings with blank lines between them. The coins-enough row is
 * enabled only at 50 coins or more. The close icon and both option rows share one
 * DialogClickListener, built with the dialog and the RewardActionHandler, so click handling
 * happens outside this binder.
 */
package app.brabevik;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import belbenor.cutout.photoeditor.R;

import app.listener.DialogClickListener;

public final class RewardDialogBinder extends PromotionDialog.ViewBinder {

    public RewardDialogBinder(Resources resources, int coins, RewardActionHandler clickListener) {
        this.resources = resources;
        this.coins = coins;
        this.clickListener = clickListener;
    }

    public final Resources resources;

    public final int coins;

    public final RewardActionHandler clickListener;

    @Override
    public void bindView(final PromotionDialog dialog, View view) {
        AppCompatImageView ivClose = (AppCompatImageView) view.findViewById(R.id.iv_close);
        TextView tvTitle = (AppCompatTextView) view.findViewById(R.id.tv_title);
        TextView tvTip = (AppCompatTextView) view.findViewById(R.id.tv_description);
        AppCompatTextView tvCoinsEnough = (AppCompatTextView) view.findViewById(R.id.tv_coins_enough);
        AppCompatTextView tvGetCoins = (AppCompatTextView) view.findViewById(R.id.tv_get_coins);
        AppCompatImageView ivCoinsEnough = (AppCompatImageView) view.findViewById(R.id.iv_coins_enough);
        AppCompatImageView ivGetCoins = (AppCompatImageView) view.findViewById(R.id.iv_get_coins);
        LinearLayout llCoinsEnough = (LinearLayout) view.findViewById(R.id.layout_coins_enough);
        LinearLayout llGetCoins = (LinearLayout) view.findViewById(R.id.layout_get_coins);
        // With 5 coins, the title reads the my_coins string followed by " : 5".
        tvTitle.setText(resources.getString(R.string.my_coins) + " : " + coins);
        tvTip.setText(resources.getString(R.string.remove_ads_tip1) + "\n\n" + resources.getString(R.string.remove_ads_tip2) + "\n\n" + resources.getString(R.string.remove_ads_tip3));
        // With the ConfigStore default of 5 coins, the row is disabled, and a disabled view does
        // not deliver clicks to the listener attached below; at 50 or more it is enabled.
        llCoinsEnough.setEnabled(coins >= 50);
        // 监听
        DialogClickListener listener = new DialogClickListener(1, dialog, clickListener);
        ivClose.setOnClickListener(listener);
        llCoinsEnough.setOnClickListener(listener);
        llGetCoins.setOnClickListener(listener);
    }
}
