/*
 * Second shop screen that hosts a single ShopFragment. onCreate reads the same launch extras as
 * the background shop, styles the bars and layout, and passes every extra to the fragment.
 * onResume shows the gift list if one is loaded, and a click on the back button closes the screen.
 */
package com.fenvaro.cutoutbackgroud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentManager;

import app.settings.AppSettings;
import config.ConfigEntry;
import config.ConfigStore;
import config.LoadCallback;
import app.editor.ShopFragment;

import belbenor.cutout.photoeditor.R;

import base.BaseActivity;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public class ShopCutoutActivity extends BaseActivity implements LoadCallback, View.OnClickListener {

    public AppCompatImageView backButton;
    public AppCompatTextView titleText;
    public GiftSwitchView giftView;
    public LinearLayoutCompat mainLayout;

    public int requestCode;

    //当前界面展示的样式
    public String styleType = "default";
    public String titleStyle = "Dark";
    public int interceptSize = 0;

    public boolean showEditorButton = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_shop);


        Intent intent = getIntent();
        if (intent != null) {
            // A missing request code gives -1, and the fragment receives it unchanged.
            requestCode = intent.getIntExtra("key_shop_request_code", -1);
            showEditorButton = intent.getBooleanExtra("key_shop_show_editor_button", false);
            // A missing style gives null here, so neither style branch below runs and the layout
            // keeps its own colors.
            styleType = intent.getStringExtra("key_shop_style_type");
            titleStyle = intent.getStringExtra("key_title_style");
            interceptSize = intent.getIntExtra("key_intercept_Size", 0);
        }

        backButton =  findViewById(R.id.iv_shop_back);
        titleText =  findViewById(R.id.tv_shop_title);
        giftView =  findViewById(R.id.cutout_setting_gif);
        mainLayout =  findViewById(R.id.ll_shop_cutout_main);
        backButton.setOnClickListener(this);

        if ("default".equals(styleType)) {
            int systemBarColor = getResources().getColor(R.color.bg_background_bg_color);
            Window window = getWindow();
            window.setStatusBarColor(systemBarColor);
            window.setNavigationBarColor(systemBarColor);

            mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_background_bg_black_color));
            backButton.clearColorFilter();
            titleText.setTextColor(Color.WHITE);

        } else if ("white".equals(styleType)) {
            AppSettings.setSystemBarColors(this, Color.WHITE, Color.WHITE);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_shop_background_color));
            backButton.setColorFilter(Color.BLACK);
            titleText.setTextColor(Color.BLACK);
        }


        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // This activity does not handle pick results itself; the fragment receives every launch
        // value instead.
        transaction.add(R.id.cutout_shop_fragment, ShopFragment.newInstance(requestCode, styleType, showEditorButton, titleStyle, interceptSize));
        transaction.commit();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reads the gift list without initialising the config store first, so nothing is shown
        // until that list has been loaded.
        ArrayList<ConfigEntry> configEntries = ConfigStore.giftList;
        if (giftView != null && configEntries != null) {
            giftView.setGift(configEntries);
            ConfigStore.bindGiftView(this, giftView);
        }
    }

    @Override
    public final void onGiftsLoaded(ArrayList<ConfigEntry> entries) {
        // Stores the loaded entries and applies them, then invalidates the options menu so it is
        // rebuilt.
        ConfigStore.updateAppList(entries);
        ConfigStore.applyAppList(this);
        invalidateOptionsMenu();
    }

    @Override
    public void onClick(View view) {
        // Only the back button is given this listener, so any call here means back and closes the
        // screen.
        finish();
    }
}
