/*
 * Shows a shop screen: a horizontal title strip above a ViewPager of shop pages, with a detail
 * activity opened when a background or stencil is chosen. setupViews wires the title adapter, the
 * pager adapter and a fragment-scoped view model, then observeViewModel watches two group lists.
 * When two non-null emissions have arrived, refreshPages rebuilds the page list and marks the
 * fragment ready. Page changes and auto-scroll requests move the pager and titles together once
 * both lists are non-empty; otherwise ShopHandler schedules a delayed re-observation, capped at
 * three by a shared counter.
 */
package app.editor;

import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.background.BackgroundShopFragment;
import adapter.TitleAdapter;
import app.background.StencilShopFragment;
import app.cutout.adapter.ShopPagerAdapter;
import app.sticker.db.StickerViewModel;
import model.BackgroundItem;
import model.CutoutBackgroundGroup;
import model.CutoutStencil;
import model.CutoutStencilGroup;
import shop.ShopPageItem;
import shop.TitleItem;
import app.shop.ShopController;
import app.shop.ShopManager;
import com.fenvaro.cutoutbackgroud.activity.ShopDetailActivity;
import util.StringHelper;


import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class ShopFragment extends Fragment implements ViewPager.OnPageChangeListener,
        TitleAdapter.OnTitleClickListener, View.OnClickListener, StencilShopFragment.StencilSelectListener,
        BackgroundShopFragment.OnShopItemSelectedListener, app.background.ShopFragment.ShopItemListener {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Read from the arguments (-1 when absent) and forwarded to every ShopPageItem and to
     * ShopDetailActivity.open.
     */
    public int requestCode;
    /**
     * Built by refreshPages, which copies it into pagerAdapter.pages after every emission, whether
     * or not a rebuild happened.
     */
    public ArrayList pages = new ArrayList();

    public RecyclerView titleRecycler;
    public ViewPager viewPager;

    public LinearLayoutCompat mainLayout;

    public TitleAdapter titleAdapter;

    public ShopPagerAdapter pagerAdapter;

    /**
     * selectItem is given the page position as the title index, so titles and pages line up only
     * while both lists keep the same order.
     */
    public int[] titleResIds;
    public ArrayList titles = new ArrayList();

    public StickerViewModel viewModel;

    /**
     * Counts non-null emissions since the last rebuild; refreshPages resets it to 0 when it
     * reaches 2.
     */
    public int pendingLoads = 0;
    /** The lists observeViewModel observes last; a retry observes fresh ones in their place. */
    public LiveData<List<CutoutStencilGroup>> stencilGroupsData;
    public LiveData<List<CutoutBackgroundGroup>> backgroundGroupsData;
    /**
     * Set by each rebuild and cleared when a retry is scheduled, so the page callbacks schedule at
     * most one retry per rebuild.
     */
    public boolean ready = false;

    /**
     * The last non-null lists from the view model; both must be non-empty before page moves are
     * applied.
     */
    public List<CutoutStencilGroup> stencilGroups;
    public List<CutoutBackgroundGroup> backgroundGroups;

    /**
     * Shared by onAutoScrollRequested and onPageSelected; no retry is scheduled once it reaches 3.
     */
    public int autoScrollCount = 0;
    /**
     * Created in setupViews and nulled in onDestroyView, so no retry is scheduled after the view
     * is gone.
     */
    public ShopHandler handler;

    /**
     * From the arguments (0 when absent), forwarded to each ShopPageItem.
     */
    public int interceptSize = 0;

    /**
     * Picks the background color in setupViews and is passed to both adapters and the detail
     * activity. A missing argument makes it null, which matches neither color branch.
     */
    public String styleType = "default";
    public String titleStyle = "Default";

    /**
     * All five values travel in the argument bundle, so they survive fragment recreation and are
     * read back in onViewCreated.
     */
    public static ShopFragment newInstance(int requestCode, String styleType,
                                           boolean showEditorFlag, String titleStyle, int interceptSize) {
        ShopFragment fragment = new ShopFragment();
        Bundle args = new Bundle();
        args.putInt("key_shop_request_code", requestCode);
        args.putString("key_shop_style_type", styleType);
        args.putBoolean("key_shop_show_editor_button", showEditorFlag);
        args.putString("key_title_style", titleStyle);
        args.putInt("key_intercept_Size", interceptSize);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(belbenor.cutout.photoeditor.R.layout.fragment_cutout_shop, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arg = getArguments();
        if (arg != null) {
            // Defaults: requestCode becomes -1, titleStyle keeps its field value Default, and
            // interceptSize becomes 0.
            this.requestCode = arg.getInt("key_shop_request_code", -1);
            arg.getBoolean("key_shop_show_editor_button", false);
            this.styleType = arg.getString("key_shop_style_type");
            this.titleStyle = arg.getString("key_title_style", titleStyle);
            this.interceptSize = arg.getInt("key_intercept_Size", 0);
        }
        titleRecycler = view.findViewById(belbenor.cutout.photoeditor.R.id.shop_cutout_title_recycler);
        viewPager = view.findViewById(belbenor.cutout.photoeditor.R.id.shop_cutout_view_pager);
        mainLayout = view.findViewById(belbenor.cutout.photoeditor.R.id.shop_cutout_main);
        // setupViews needs these views and the parsed arguments, so it runs last.
        setupViews();
    }

    public final void setupViews() {
        if ("default".equals(styleType)) {
            mainLayout.setBackgroundColor(getResources().getColor(belbenor.cutout.photoeditor.R.color.bg_background_bg_black_color));
        } else if ("white".equals(styleType)) {
            mainLayout.setBackgroundColor(getResources().getColor(belbenor.cutout.photoeditor.R.color.bg_shop_background_color));
        }

        // Created before observeViewModel so that retries requested by later callbacks have a
        // handler to post to.
        handler = new ShopHandler(this);

        ShopController shopController = ShopManager.getInstance();
        if (shopController != null) {
            shopController.prepare();
        }
        titleResIds = new int[]{
                belbenor.cutout.photoeditor.R.string.background_hot, belbenor.cutout.photoeditor.R.string.background_poster,
                belbenor.cutout.photoeditor.R.string.background_snowy, belbenor.cutout.photoeditor.R.string.background_spring,
                belbenor.cutout.photoeditor.R.string.background_neon, belbenor.cutout.photoeditor.R.string.background_sky,
                belbenor.cutout.photoeditor.R.string.background_architecture, belbenor.cutout.photoeditor.R.string.background_scenery,
                belbenor.cutout.photoeditor.R.string.background_pip, belbenor.cutout.photoeditor.R.string.background_room,
                belbenor.cutout.photoeditor.R.string.background_travel, belbenor.cutout.photoeditor.R.string.background_drip,
                belbenor.cutout.photoeditor.R.string.background_taste, belbenor.cutout.photoeditor.R.string.background_cute,
                belbenor.cutout.photoeditor.R.string.background_shiny, belbenor.cutout.photoeditor.R.string.background_paper,
                belbenor.cutout.photoeditor.R.string.background_texture
        };

        titles.clear();
        // One TitleItem per string id, so the strip shows seventeen titles whatever the view model
        // loads.
        for (int titleResId : titleResIds) {
            TitleItem title = new TitleItem();
            title.resId = titleResId;
            this.titles.add(title);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        titleRecycler.setLayoutManager(linearLayoutManager);
        FragmentActivity activity = requireActivity();
        titleAdapter = new TitleAdapter(activity, styleType, titleStyle);
        titleRecycler.setAdapter(titleAdapter);
        titleAdapter.listener = this;
        if (titles != null) {
            titleAdapter.items.clear();
            titleAdapter.items.addAll(titles);
            titleAdapter.notifyDataSetChanged();
        }

        FragmentManager fragmentManager = getChildFragmentManager();

        pagerAdapter = new ShopPagerAdapter(fragmentManager, pages, styleType);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.addOnPageChangeListener(this);

        // The view model lives in this fragment's own ViewModelStore through an application-based
        // factory, so it outlives view recreation but is not shared with the activity.
        ViewModelProvider.AndroidViewModelFactory factory =
                ViewModelProvider.AndroidViewModelFactory.getInstance(AbstractApplication.getApplication());
        ViewModelStore owner = getViewModelStore();
        this.viewModel = new ViewModelProvider(owner, factory).get(StickerViewModel.class);
        observeViewModel();
    }

    public final void observeViewModel() {
        // Each non-null emission counts as one load. refreshPages rebuilds only when the count
        // reaches 2. The observers end with the view, and a retry stops the last lists' ones.
        if (stencilGroupsData != null) {
            // Both fields are assigned together below, so a non-null stencilGroupsData means
            // backgroundGroupsData is set too.
            stencilGroupsData.removeObservers(getViewLifecycleOwner());
            backgroundGroupsData.removeObservers(getViewLifecycleOwner());
        }
        stencilGroupsData = viewModel.getCutoutStencilGroups();
        // getViewLifecycleOwner throws once the view is gone, so this method must run while the
        // view exists; ShopHandler catches that case.
        stencilGroupsData.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object o) {
                List groups = (List) o;
                if (groups != null) {
                    // Example: the first stencil emission makes the count 1 and only re-pushes the
                    // current pages; the first background emission then makes it 2 and triggers
                    // the rebuild.
                    pendingLoads++;
                    ShopFragment.this.stencilGroups = groups;
                    refreshPages(ShopFragment.this);
                }
            }
        });

        backgroundGroupsData = viewModel.getCutoutBackgroundGroups();
        backgroundGroupsData.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object o) {
                List backgroundGroups = (List) o;
                if (backgroundGroups != null) {
                    pendingLoads++;
                    ShopFragment.this.backgroundGroups = backgroundGroups;
                    refreshPages(ShopFragment.this);
                }
            }
        });
    }

    public static void refreshPages(ShopFragment instance) {
        if (instance.pendingLoads == 2) {
            // Reset first, so another pair of emissions is needed for the next rebuild.
            instance.pendingLoads = 0;
            instance.pages.clear();

            // The leading page is always an app.background.ShopFragment with a null title, ahead
            // of the group pages.
            app.background.ShopFragment fragment = new app.background.ShopFragment();
            fragment.listener = instance;
            instance.pages.add(new ShopPageItem(instance.requestCode, instance.interceptSize, fragment, null));

            // The resource branch needs both lists and an attached activity; otherwise the fixed
            // fallback below is used.
            if (instance.stencilGroups != null && instance.backgroundGroups != null && instance.getActivity() != null) {
                Resources resources = instance.getActivity().getResources();

                // The two string arrays are read in parallel by index, so groupNames needs at
                // least as many entries as groupTypes. Types other than stencil or background add
                // no page.
                String[] groupNames = resources.getStringArray(belbenor.cutout.photoeditor.R.array.backgroundGroupName);
                String[] groupTypes = resources.getStringArray(belbenor.cutout.photoeditor.R.array.backgroundType);
                for (int i = 0; i < groupTypes.length; i++) {
                    String groupType = groupTypes[i];
                    if ("stencil".equals(groupType)) {
                        StencilShopFragment stencilFragment = new StencilShopFragment();
                        stencilFragment.listener = instance;
                        instance.pages.add(new ShopPageItem(instance.requestCode, instance.interceptSize, stencilFragment, groupNames[i]));
                    } else if ("background".equals(groupType)) {
                        BackgroundShopFragment shopFragment = new BackgroundShopFragment();
                        shopFragment.callback = instance;
                        instance.pages.add(new ShopPageItem(instance.requestCode, instance.interceptSize, shopFragment, groupNames[i]));
                    }
                }
            } else {
                // Fallback: seven stencil pages, then seven background pages, all with empty
                // titles; fifteen pages in all with the leading one.
                for (int i = 0; i < 7; i++) {
                    StencilShopFragment stencilFragment = new StencilShopFragment();
                    stencilFragment.listener = instance;
                    instance.pages.add(new ShopPageItem(instance.requestCode, instance.interceptSize, stencilFragment, ""));
                }
                for (int j = 0; j < 7; j++) {
                    BackgroundShopFragment shopFragment = new BackgroundShopFragment();
                    shopFragment.callback = instance;
                    instance.pages.add(new ShopPageItem(instance.requestCode, instance.interceptSize, shopFragment, ""));
                }
            }
            instance.ready = true;
        }
        // Runs on every call, rebuilt or not, replacing the adapter's list with the current pages
        // before notifying the ViewPager.
        ShopPagerAdapter pagerAdapter = instance.pagerAdapter;
        ArrayList pages = instance.pages;
        if (pages != null) {
            pagerAdapter.pages.clear();
            pagerAdapter.pages.addAll(pages);
            // 通知 ViewPager 及其它观察者数据已变化
            synchronized (pagerAdapter) {
                DataSetObserver observer = null;
                if (observer != null) {
                    observer.onChanged();
                }
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onAutoScrollRequested(int position) {
        // An empty list counts the same as a missing one.
        boolean hasData = (ShopFragment.this.backgroundGroups != null) && (ShopFragment.this.backgroundGroups.size() > 0) &&
                (ShopFragment.this.stencilGroups != null) && (ShopFragment.this.stencilGroups.size() > 0);

        if (hasData) {
            viewPager.setCurrentItem(position);
            titleAdapter.selectItem(position);
        } else {
            int delayMillis = 2000;
            // Example: with data missing, ready true and a count of 0, the count becomes 1, ready
            // becomes false, and message 1 fires after 2000 ms to re-observe. Once the count is 3,
            // nothing more is scheduled.
            if (handler != null && ready) {
                if (autoScrollCount < 3) {
                    autoScrollCount = autoScrollCount + 1;
                    ready = false;
                    // Removing any pending message 1 first keeps at most one retry queued.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, delayMillis);
                }
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        boolean hasData = false;
        if (ShopFragment.this.backgroundGroups != null && ShopFragment.this.backgroundGroups.size() > 0 &&
                ShopFragment.this.stencilGroups != null && ShopFragment.this.stencilGroups.size() > 0) {

            hasData = true;
        }

        // Besides selecting the page and title, this path also scrolls the title strip to the
        // chosen title.
        if (hasData) {
            viewPager.setCurrentItem(position);
            titleAdapter.selectItem(position);
            titleRecycler.smoothScrollToPosition(position);
        } else {
            // Same retry as onAutoScrollRequested, but delayed 5000 ms instead of 2000.
            int delayMillis = 5000;
            if (handler != null && ready) {
                if (autoScrollCount < 3) {
                    autoScrollCount = autoScrollCount + 1;
                    ready = false;
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, delayMillis);
                }
            }
        }
    }

    // A chosen item opens its detail page, whose "use" picks the photo for the cutout with it.
    @Override
    public final void onItemSelected(BackgroundItem item) {
        ShopDetailActivity.open(requireActivity(), requestCode, item.fileName, 1, styleType);
    }

    /**
     * Background picks pass 1 as the fourth argument and stencil picks pass 0, each with the
     * item's fileName.
     */
    @Override
    public final void onBackgroundSelected(BackgroundItem item) {
        ShopDetailActivity.open(requireActivity(), requestCode, item.fileName, 1, styleType);
    }

    @Override
    public final void onEffectSelected(CutoutStencil stencil) {
        ShopDetailActivity.open(requireActivity(), requestCode, stencil.fileName, 0, styleType);
    }

    @Override
    public final void onStencilSelected(CutoutStencil stencil) {
        ShopDetailActivity.open(requireActivity(), requestCode, stencil.fileName, 0, styleType);
    }

    /**
     * Runs retries on the main thread and holds the fragment only through a WeakReference, so a
     * queued message does not keep the fragment alive.
     */
    public static final class ShopHandler extends Handler {
        public final WeakReference<ShopFragment> fragmentRef;

        public ShopHandler(ShopFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            ShopFragment fragment = fragmentRef.get();
            // Only what 1 is handled; any exception from re-observing is logged and swallowed.
            if (fragment != null && msg.what == 1) {
                try {
                    fragment.observeViewModel();
                } catch (Exception e) {
                    Log.e("TAG", StringHelper.createBuilder("handleMessage service conn e=").append(e.getMessage()).toString());
                }
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Passing null clears every pending message and callback, so no queued retry reaches
            // observeViewModel after the view is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public final void onClick(View v) {

    }
}
