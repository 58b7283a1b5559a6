/*
 * Background shop screen: a row of category titles sits above a ViewPager of shop pages. Picking a
 * stencil or background opens the gallery, and the chosen photo path goes back to the caller with
 * the item's file name, title, position and aspect ratio. onCreate reads the launch extras, styles
 * the screen and calls observeData, which watches two ViewModel lists. Each non-null emission
 * bumps loadCount, and refreshPages rebuilds the pages only when that count reaches two. While
 * either list is empty, page selection schedules up to three delayed re-observations through
 * ShopHandler.
 */
package com.fenvaro.cutoutbackgroud.activity;

import app.provider.CutoutProvider;
import app.provider.CutoutProviderHolder;
import app.cutout.adapter.ShopPagerAdapter;
import adapter.TitleAdapter;
import app.background.ShopFragment;
import app.background.BackgroundShopFragment;
import app.background.StencilShopFragment;
import app.settings.AppSettings;
import config.ConfigEntry;
import config.ConfigStore;
import config.LoadCallback;
import app.sticker.db.StickerViewModel;
import app.gallery.GallerySelectHelper;
import app.cutout.intent.PhotoCutoutLauncher;
import model.BackgroundItem;
import model.CutoutBackgroundGroup;
import model.CutoutStencil;
import model.CutoutStencilGroup;
import shop.ShopPageItem;
import shop.TitleItem;
import util.StringHelper;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import belbenor.cutout.photoeditor.R;

import base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * 背景商店
 */
public class ShopActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener,
        TitleAdapter.OnTitleClickListener,
        View.OnClickListener,
        StencilShopFragment.StencilSelectListener,
        BackgroundShopFragment.OnShopItemSelectedListener,
        ShopFragment.ShopItemListener, LoadCallback {

    public static final int defaultCode = 0;
    /**
     * Pages handed to pagerAdapter, rebuilt by refreshPages: one ShopFragment first, then stencil
     * pages, then background pages.
     */
    public ArrayList<ShopPageItem> pageItems = new ArrayList<>();
    public StickerViewModel shopViewModel;
    public ShopPagerAdapter pagerAdapter;
    public PhotoCutoutLauncher editorLauncher;

    public ViewPager viewPager;
    public FrameLayout fragmentContainer;
    public RecyclerView titleRecycler;
    public GiftSwitchView giftView;

    public List<CutoutStencilGroup> stencilGroups;
    public List<CutoutBackgroundGroup> imageGroups;
    /**
     * Counts non-null emissions from the two observed lists since the last rebuild; refreshPages
     * acts on the value 2 and resets it to 0.
     */
    public int loadCount = 0;
    /** The lists observeData observes last; a retry observes fresh ones in their place. */
    public LiveData<List<CutoutStencilGroup>> stencilGroupsData;
    public LiveData<List<CutoutBackgroundGroup>> backgroundGroupsData;

    public ArrayList<TitleItem> titleItems = new ArrayList<>();
    public int[] titleResIds;
    public TitleAdapter titleAdapter;

    /**
     * Request code for the photo pick, -1 when the launch intent lacks it; onActivityResult
     * compares against it to tell a shop pick from an editor pick (153).
     */
    public int requestCode;
    public int stencilPosition;
    public String fileName;
    public String backgroundTitle = "";
    /**
     * Width over height of the chosen item, returned as key_radio_size; it starts at 9/16 and
     * keeps its last value when an item reports height 0.
     */
    public float radioSize = 0.5625f;

    public AppCompatImageView backButton;
    public AppCompatImageView editorButton;
    public ConstraintLayout mainLayout;
    public AppCompatTextView titleView;

    /**
     * Set after each rebuild and cleared when a retry is scheduled, so at most one retry is queued
     * per rebuild.
     */
    public boolean pendingUpdate = false;
    public ShopHandler handler;
    /**
     * Caps the delayed re-observations at three for the activity's lifetime.
     */
    public int retryCount = 0;
    public boolean showEditorButton = false;
    //当前界面展示的样式
    public String styleType = "default";
    public String titleStyle = "Dark";
    public int interceptSize = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing request code gives -1; titleStyle below becomes null when its extra is
            // absent, while styleType and interceptSize keep their defaults.
            requestCode = intent.getIntExtra("key_shop_request_code", -1);
            showEditorButton = intent.getBooleanExtra("key_shop_show_editor_button", false);
            // Keeps "default" when the extra is missing.
            if (intent.hasExtra("key_shop_style_type")) styleType = intent.getStringExtra("key_shop_style_type");
            titleStyle = intent.getStringExtra("key_title_style");
            interceptSize = intent.getIntExtra("key_intercept_Size", interceptSize);
        }


        backButton =  findViewById(R.id.iv_shop_back);
        fragmentContainer =  findViewById(R.id.shop_fragment);
        viewPager =  findViewById(R.id.shop_view_pager);
        titleRecycler =  findViewById(R.id.shop_title_recycler);
        giftView = findViewById(R.id.cutout_setting_gif);
        editorButton =  findViewById(R.id.shop_editor);
        mainLayout =  findViewById(R.id.shop_main);
        titleView =  findViewById(R.id.tv_shop_title);


        backButton.setOnClickListener(this);
        editorButton.setOnClickListener(this);
        editorButton.setVisibility(showEditorButton ? View.VISIBLE : View.GONE);

        // Only "default" and "white" restyle the screen; any other style keeps the layout's own
        // colors.
        if ("default".equals(styleType)) {
            int systemBarColor = getResources().getColor(R.color.bg_background_bg_color);
            Window window = getWindow();
            window.setStatusBarColor(systemBarColor);
            window.setNavigationBarColor(systemBarColor);

            mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_background_bg_black_color));
            backButton.clearColorFilter();
            titleView.setTextColor(Color.WHITE);

        } else if ("white".equals(styleType)) {
            AppSettings.setSystemBarColors(this, Color.WHITE, Color.WHITE);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_shop_background_color));
            backButton.setColorFilter(Color.BLACK);
            titleView.setTextColor(Color.BLACK);
        }

        // Built before observeData so that page callbacks can schedule retries from the start.
        handler = new ShopHandler(this);
        CutoutProvider cutoutProvider = CutoutProviderHolder.getCutoutProvider();
        if (cutoutProvider != null) {
            editorLauncher = cutoutProvider.getCutoutLauncher();
        }
        titleItems.clear();
        // Seventeen title strings shown in this order by the title row; each becomes a TitleItem
        // holding only its resource id.
        titleResIds = new int[]{
                R.string.background_hot,
                R.string.background_poster,
                R.string.background_neon,
                R.string.background_sky,
                R.string.background_pip,
                R.string.background_drip,
                R.string.background_travel,
                R.string.background_taste,
                R.string.background_scenery,
                R.string.background_spring,
                R.string.background_architecture,
                R.string.background_room,
                R.string.background_snowy,
                R.string.background_cute,
                R.string.background_shiny,
                R.string.background_paper,
                R.string.background_texture,
        };
        for (int resId : titleResIds) {
            TitleItem titleItem=new TitleItem();
            titleItem.resId=resId;
            titleItems.add(titleItem);
        }

        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        titleRecycler.setLayoutManager(manager);
        titleAdapter = new TitleAdapter(ShopActivity.this, styleType, titleStyle);
        titleRecycler.setAdapter(titleAdapter);
        titleAdapter.listener = ShopActivity.this;
        // Copies the titles into the adapter's own list rather than sharing titleItems.
        ArrayList<TitleItem> items = titleItems;
        if (items != null) {
            titleAdapter.items.clear();
            titleAdapter.items.addAll(items);
            titleAdapter.notifyDataSetChanged();
        }

        // The adapter starts with the still-empty pageItems; refreshPages fills its pages once
        // both lists have arrived.
        pagerAdapter = new ShopPagerAdapter(getSupportFragmentManager(), pageItems, styleType);
        viewPager.setAdapter(pagerAdapter);
        // pageItems is empty here, so the limit passed is 0, which ViewPager raises to its minimum
        // of 1; the limit is not updated after pages are added.
        viewPager.setOffscreenPageLimit(pageItems.size());

        viewPager.addOnPageChangeListener(ShopActivity.this);


        // The ViewModel comes from this activity's store, so it and the data it loaded survive a
        // configuration change.
        shopViewModel = new ViewModelProvider(getViewModelStore(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(StickerViewModel.class);
        observeData(); // Observe ViewModel data.
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any pending retry so observeData is never called on a destroyed activity;
            // nulling the handler also stops the page callbacks from scheduling new ones.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Initialises the config store on every resume, then shows the gift list if it is loaded
        // and the gift view exists.
        ConfigStore.init(this);
        ArrayList<ConfigEntry> configEntries = ConfigStore.giftList;
        if (giftView != null && configEntries != null) {
            giftView.setGift(configEntries);
            ConfigStore.bindGiftView(this, giftView);
        }
    }

    /**
     * Called from both observers. Trace: the stencil list arrives (loadCount 1), so only the
     * current pages are pushed again; the background list arrives (loadCount 2), so the pages are
     * rebuilt and the count goes back to 0. If one list emits twice before the other arrives, the
     * count still reaches 2 and the missing side gets placeholder pages.
     */
    public static void refreshPages(ShopActivity activity) {
        if (activity.loadCount == 2) {
            activity.loadCount = 0;
            activity.pageItems.clear();

            ShopFragment shopFragment = new ShopFragment();
            shopFragment.listener = activity;

            // The first page is always a ShopFragment with no title.
            activity.pageItems.add(new ShopPageItem(activity.requestCode,activity.interceptSize, shopFragment, null));

            // With stencil data there is one page per entry of backgroundStencilTitle; without it
            // there are seven untitled placeholder pages. The background pages below follow the
            // same rule.
            if (activity.stencilGroups != null) {
                String[] stencilTitle = activity.getResources().getStringArray(
                        R.array.backgroundStencilTitle);
                for (String title : stencilTitle) {
                    StencilShopFragment stencilFragment = new StencilShopFragment();
                    stencilFragment.listener = activity;
                    activity.pageItems.add(new ShopPageItem(activity.requestCode,activity.interceptSize, stencilFragment, title));
                }
            } else {
                for (int i = 0; i < 7; i++) {
                    StencilShopFragment stencilFragment = new StencilShopFragment();
                    stencilFragment.listener = activity;
                    activity.pageItems.add(new ShopPageItem(activity.requestCode,activity.interceptSize, stencilFragment, ""));
                }
            }

            if (activity.imageGroups != null) {
                String[] imageTitle = activity.getResources().getStringArray(R.array.backgroundImageTitle);
                for (String title : imageTitle) {
                    BackgroundShopFragment imageFragment = new BackgroundShopFragment();
                    imageFragment.callback = activity;
                    activity.pageItems.add(new ShopPageItem(activity.requestCode,activity.interceptSize, imageFragment, title));
                }
            } else {
                for (int i = 0; i < 7; i++) {
                    BackgroundShopFragment imageFragment = new BackgroundShopFragment();
                    imageFragment.callback = activity;
                    activity.pageItems.add(new ShopPageItem(activity.requestCode,activity.interceptSize, imageFragment, ""));
                }
            }
            // Lets page selection schedule a retry if the data later turns out to be empty.
            activity.pendingUpdate = true;
        }

        // Runs on every call, not only after a rebuild, so the adapter always mirrors pageItems.
        ShopPagerAdapter adapter = activity.pagerAdapter;
        List<ShopPageItem> pageItems = activity.pageItems;
        if (pageItems != null) {
            adapter.pages.clear();
            adapter.pages.addAll(pageItems);
            synchronized (adapter) { // Locks for DataSetObserver in data set changed.
                DataSetObserver observer = null;
                if (observer != null) {
                    observer.onChanged();
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageScrollStateChanged(int position) {

    }
    /**
     * Records the stencil for the result intent, then opens the gallery. Example: a 1080 by 1920
     * stencil gives radioSize 1080 / 1920 = 0.5625, while height 0 keeps the previous ratio
     * instead of dividing by zero.
     */
    @Override
    public final void onStencilSelected(CutoutStencil stencil) {
        fileName = stencil.fileName;
        backgroundTitle = stencil.category;
        stencilPosition = stencil.position;
        int width = stencil.cutoutWidth;
        int height = stencil.cutoutHeight;
        if (height != 0) {
            radioSize = width * 1.0f / height;
        }
        pickPhoto();
    }

    @Override
    public final void onEffectSelected(CutoutStencil stencil) {
        // A null stencil still opens the gallery and leaves the last recorded item in place.
        if (stencil != null) {
            fileName = stencil.fileName;
            backgroundTitle = stencil.category;
            stencilPosition = stencil.position;
            if (stencil.cutoutHeight != 0) radioSize = stencil.cutoutWidth * 1.0f / stencil.cutoutHeight;
        }
        pickPhoto();
    }

    /** With a stencil or background chosen, the photo comes next; its result returns both to the caller. */
    public final void pickPhoto() {
        // The pick comes back to onActivityResult under this activity's requestCode.
        GallerySelectHelper.Launcher.launchDefault(this, requestCode);
    }

    @Override
    public final void onItemSelected(BackgroundItem item) {
        // Background picks record the group name as the title; the ratio follows the same
        // width-over-height rule as stencils.
        fileName = item.fileName;
        backgroundTitle = item.cutoutGroupName;
        stencilPosition = item.position;
        int width = item.width;
        int height = item.height;
        if (height != 0) {
            radioSize = width * 1.0f / height;
        }
        pickPhoto();
    }

    @Override
    public final void onBackgroundSelected(BackgroundItem item) {
        // Does the same as onItemSelected; each of the two fragment interfaces has its own entry
        // point.
        fileName = item.fileName;
        backgroundTitle = item.cutoutGroupName;
        stencilPosition = item.position;
        int width = item.width;
        int height = item.height;
        if (height != 0) {
            radioSize = width * 1.0f / height;
        }
        pickPhoto();
    }


    @Override
    public final void onPageSelected(int position) {
        // Both lists must be non-null and non-empty before a page change is synced with the title
        // row.
        boolean stencilAndImageDone = imageGroups != null && imageGroups.size() > 0 &&
                stencilGroups != null && stencilGroups.size() > 0;

        if (stencilAndImageDone) {
            // Keeps the pager, the highlighted title and the title row's scroll position on the
            // same index.
            viewPager.setCurrentItem(position);
            titleAdapter.selectItem(position);
            titleRecycler.smoothScrollToPosition(position);
        } else {
            // Otherwise a re-observation is queued five seconds out, at most once per rebuild and
            // three times in total.
            if (handler != null && pendingUpdate && retryCount < 3) {
                retryCount++;
                pendingUpdate = false;
                // To remove previous delayed message.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 5_000);
            }
        }
    }

    /**
     * Called by the fragments to move to a page. It works like onPageSelected, except that the
     * title row is not scrolled and the retry waits two seconds.
     */
    @Override
    public final void onAutoScrollRequested(int position) {
        boolean stencilAndImageDone = imageGroups != null && imageGroups.size() > 0 &&
                stencilGroups != null && stencilGroups.size() > 0;

        if (stencilAndImageDone) {
            viewPager.setCurrentItem(position);
            titleAdapter.selectItem(position);
        } else {
            if (handler != null && pendingUpdate && retryCount < 3) {
                retryCount++;
                pendingUpdate = false;
                // To remove previous delayed message.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 2_000);
            }
        }
    }

    /**
     * Fetches both lists from the ViewModel and observes them for this activity's lifecycle;
     * onCreate calls it, and ShopHandler calls it again on each retry.
     */
    public final void observeData() {
        // A retry stops the last lists' observers, so each change is counted once.
        if (stencilGroupsData != null) {
            stencilGroupsData.removeObservers(this);
            backgroundGroupsData.removeObservers(this);
        }
        stencilGroupsData = shopViewModel.getCutoutStencilGroups();
        stencilGroupsData.observe(this, new Observer<List<CutoutStencilGroup>>() {

            public void onChanged(List<CutoutStencilGroup> cutoutStencilGroups) {
                // A null emission is ignored and does not count toward loadCount.
                if (cutoutStencilGroups != null) {
                    loadCount++;
                    stencilGroups = cutoutStencilGroups;
                    refreshPages(ShopActivity.this);
                }
            }
        });

        backgroundGroupsData = shopViewModel.getCutoutBackgroundGroups();
        backgroundGroupsData.observe(this, new Observer<List<CutoutBackgroundGroup>>() {

            public void onChanged(List<CutoutBackgroundGroup> cutoutBackgroundGroups) {
                if (cutoutBackgroundGroups != null) {
                    loadCount++;
                    imageGroups = cutoutBackgroundGroups;
                    refreshPages(ShopActivity.this);
                }
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks are ignored and the shop stays open.
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
                // The URI extra gates the read, but the path list is what gets used, and only its
                // first entry is returned.
                if (intent.hasExtra("key-select-uris")) {
                    List<String> pathStrs = intent.getStringArrayListExtra("key-select-paths");
                    if (pathStrs != null && pathStrs.size() > 0) {
                        String imagePath = pathStrs.get(0);
                        // The result is the launching intent with extras added, so the caller gets
                        // back its own extras plus the image path and the chosen item's data.
                        Intent resultIntent = getIntent();
                        resultIntent.putExtra("key_shop_image_uri", imagePath);
                        resultIntent.putExtra("key_shop_fileName", fileName);
                        resultIntent.putExtra("key_background_title", backgroundTitle);
                        resultIntent.putExtra("key_stencil_background_position", stencilPosition);
                        resultIntent.putExtra("key_radio_size", radioSize);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                }
            } else if (requestCode == 153) {
                if (editorLauncher != null) {
                    PhotoCutoutLauncher.openCutout(this, null, null, intent, getSupportFragmentManager(), false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_shop_back) {
            finish();
        } else if (id == R.id.shop_editor) {
            // Only when onCreate found a launcher does the editor pick start, under code 153 so
            // onActivityResult routes it to the cutout editor.
            if (editorLauncher != null) {
                GallerySelectHelper.Launcher.launchDefault(this, 153);
            }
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

    /**
     * Posts retries to the main thread, where LiveData observers must be registered, and holds the
     * activity weakly so a delayed message does not keep a finished activity alive.
     */
    public static final class ShopHandler extends Handler {

        public final WeakReference<ShopActivity> activityRef;

        public ShopHandler(ShopActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            ShopActivity activity = activityRef.get();
            // Only message 1 is handled, and the message is dropped if the activity has been
            // collected.
            if (activity != null && msg.what == 1) {
                try {
                    activity.observeData();
                } catch (Exception e) {
                    Log.e("TAG", StringHelper.createBuilder("handleMessage service conn e=")
                            .append(e.getMessage()).toString());
                }
            }
        }
    }
}
