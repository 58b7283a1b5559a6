/*
 * Shows a two-column staggered grid of featured stencils and backgrounds in mixed random order.
 * Taps go either to a detail screen, for items still to download, or to a host ShopItemListener.
 * The view model's stencil and background LiveData are observed by separate observer classes.
 * LoadItemsTask reads effectItems and backgroundItems, resets entries whose local files are gone,
 * keeps only isHot entries and builds shopItems. The built order is kept in the static
 * AppSettings.cachedShopItems, so it can be reused while the item count stays the same.
 */
package app.background;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ads.AdManager;
import app.ads.AdPresenter;
import app.cutout.adapter.ShopAdapter;
import model.BackgroundItem;
import model.CutoutStencil;
import app.settings.AppSettings;
import app.shop.ShopListItem;
import app.sticker.db.CutoutDatabase;
import app.sticker.db.StickerDatabase;
import app.sticker.db.StickerViewModel;
import belbenor.cutout.photoeditor.R;
import com.fenvaro.cutoutbackgroud.activity.ShopDetailActivity;

public class ShopFragment extends Fragment implements View.OnClickListener, ShopAdapter.ShopAdapterListener {
    public ShopItemListener listener;
    public RecyclerView shopRecycler;
    public ShopAdapter shopAdapter;
    public CutoutDatabase dataSource;
    public RequestManager glideRequests;
    public StickerViewModel viewModel;
    /**
     * Read from the key_shop_request_code argument (default -1) and passed to
     * ShopDetailActivity.open together with styleType.
     */
    public int requestCode;

    public interface ShopItemListener {
        void onBackgroundSelected(BackgroundItem backgroundItem);

        void onEffectSelected(CutoutStencil stencil);
    }
    /**
     * shopItems holds ShopListItem rows; selectedEffects and selectedBackgrounds hold only the
     * isHot entries chosen by LoadItemsTask.
     */
    public ArrayList shopItems = new ArrayList();
    public ArrayList selectedEffects = new ArrayList();
    public ArrayList selectedBackgrounds = new ArrayList();
    /**
     * Source lists that LoadItemsTask reads and resets in place; the task takes them from these
     * fields, not from its arguments.
     */
    public List<CutoutStencil> effectItems = new ArrayList();
    public List<BackgroundItem> backgroundItems = new ArrayList();
    public int pendingCount = 0;
    public int listUpdateCount = 0;
    /**
     * Replaced by key_shop_style_type when that argument is present; otherwise this value stays as
     * the default.
     */
    public String styleType = "default";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            getArguments().getString("key_group_name", "");
            requestCode = getArguments().getInt("key_shop_request_code", -1);
            styleType = getArguments().getString("key_shop_style_type", styleType);
            getArguments().getInt("key_intercept_Size", 10);
        }
        shopRecycler = view.findViewById(R.id.shop_recycler);
        dataSource = StickerDatabase.getInstance(getActivity()).getDao();

        // Refreshes the current ad presenter when one exists; a null result skips the refresh.
        AdPresenter adView = AdManager.current();
        if (adView != null) {
            adView.refresh();
        }

        glideRequests = Glide.with(this);
        // Scoped to this fragment's own ViewModelStore, so the StickerViewModel is not shared with
        // the activity or sibling fragments.
        ViewModelProvider provider = new ViewModelProvider(getViewModelStore(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()));
        viewModel = provider.get(StickerViewModel.class);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        shopRecycler.setLayoutManager(layoutManager);
        // The adapter is given the same shopItems list, and its listener is this fragment, which
        // handles taps in onItemClick.
        shopAdapter = new ShopAdapter(getActivity(), glideRequests, shopItems);
        shopRecycler.setAdapter(shopAdapter);
        shopAdapter.listener = this;
        // Both observers are tied to the view lifecycle owner, so they stop when the view is
        // destroyed and are added again with each new view.
        viewModel.getCutoutStencils().observe(getViewLifecycleOwner(), new BatchLoadObserver(this));
        viewModel.getCutoutBackgrounds().observe(getViewLifecycleOwner(), new ShopBackgroundListObserver(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    /** A downloaded tile goes to the host; one still to download opens its detail page, which downloads it. */
    @Override
    public void onItemClick(int position) {
        // The row is read from the adapter's own list, so position must index shopAdapter.items
        // rather than shopItems.
        ShopListItem item = (ShopListItem) shopAdapter.items.get(position);
        boolean stencil = item.type == 0;
        // Type 0 reads the stencil's status; any other type reads the background's
        // cutoutBackgroundType. A value of 1 opens the detail page. Any other value, such as 2,
        // goes to the listener if one is set; without a listener the tap does nothing.
        if ((stencil ? item.stencil.status : item.background.cutoutBackgroundType) == 1) {
            ShopDetailActivity.open(requireActivity(), requestCode, stencil ? item.stencil.fileName : item.background.fileName, item.type, styleType);
        } else if (listener != null && stencil) {
            listener.onEffectSelected(item.stencil);
        } else if (listener != null) {
            listener.onBackgroundSelected(item.background);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the host reference makes later item clicks fall through both listener checks.
        this.listener = null;
    }

    /**
     * doInBackground runs off the main thread and onPostExecute publishes on it. The lists passed
     * to execute are ignored in favour of the fragment's fields.
     */
    public final class LoadItemsTask extends AsyncTask<List<?>, Void, String> {
        @Override
        public final String doInBackground(List<?>[] lists) {
            // Reset stencils whose local files are missing and refresh them in the database
            List<CutoutStencil> effects = ShopFragment.this.effectItems;
            for (int i = 0; i < effects.size(); i++) {
                CutoutStencil stencil = effects.get(i);
                // Same rules as EffectListObserver. With all three paths set, only missing or
                // empty files lose their path; with any path empty, every named file is deleted.
                // Saves go through ShopEffectItemRefreshRunnable.
                if (stencil.status == 2) {
                    if (!TextUtils.isEmpty(stencil.primaryPath) && !TextUtils.isEmpty(stencil.secondaryPath)
                            && !TextUtils.isEmpty(stencil.tertiaryPath)) {
                        File primaryFile = new File(stencil.primaryPath);
                        File secondaryFile = new File(stencil.secondaryPath);
                        File tertiaryFile = new File(stencil.tertiaryPath);
                        if (!primaryFile.exists() || !secondaryFile.exists() || !tertiaryFile.exists()) {
                            stencil.status = 1;
                            stencil.progress = 0;
                            stencil.downloadState = 0;
                            if (!primaryFile.exists() || primaryFile.length() == 0L) {
                                primaryFile.delete();
                                stencil.primaryPath = "";
                            }
                            if (!secondaryFile.exists() || secondaryFile.length() == 0L) {
                                secondaryFile.delete();
                                stencil.secondaryPath = "";
                            }
                            if (!tertiaryFile.exists() || tertiaryFile.length() == 0L) {
                                tertiaryFile.delete();
                                stencil.tertiaryPath = "";
                            }
                            new Thread(new ShopEffectItemRefreshRunnable(ShopFragment.this, stencil)).start();
                        }
                    } else {
                        stencil.status = 1;
                        stencil.progress = 0;
                        stencil.downloadState = 0;
                        String path = stencil.primaryPath;
                        if (!TextUtils.isEmpty(path)) {
                            new File(path).delete();
                        }

                        path = stencil.secondaryPath;
                        if (!TextUtils.isEmpty(path)) {
                            new File(path).delete();
                        }

                        path = stencil.tertiaryPath;
                        if (!TextUtils.isEmpty(path)) {
                            new File(path).delete();
                        }

                        new Thread(new ShopEffectItemRefreshRunnable(ShopFragment.this, stencil)).start();
                    }
                }
            }

            // Reset backgrounds whose local file is missing
            List<BackgroundItem> backgrounds = ShopFragment.this.backgroundItems;
            for (int i = 0; i < backgrounds.size(); i++) {
                BackgroundItem background = backgrounds.get(i);
                // A background has a single local file. Status 2 with an empty path or a missing
                // file is reset to 1, but unlike stencils no file is deleted and localPath is left
                // as it is.
                if (background.cutoutBackgroundType == 2) {
                    if (!TextUtils.isEmpty(background.localPath)) {
                        if (!new File(background.localPath).exists()) {
                            background.cutoutBackgroundType = 1;
                            background.progress = 0;
                            background.downloadState = 0;
                            new Thread(new ShopBackgroundItemRefreshRunnable(ShopFragment.this, background)).start();
                        }
                    } else {
                        background.cutoutBackgroundType = 1;
                        background.progress = 0;
                        background.downloadState = 0;
                        new Thread(new ShopBackgroundItemRefreshRunnable(ShopFragment.this, background)).start();
                    }
                }
            }

            effects = ShopFragment.this.effectItems;
            // Only isHot effects reach the shop, and the selection is rebuilt in place on each
            // run. For example, effects A (hot), B and C (hot) give selectedEffects [A, C].
            if (ShopFragment.this.selectedEffects != null && effects != null) {
                ArrayList featuredEffects = new ArrayList();
                for (CutoutStencil stencil : effects) {
                    if (stencil.isHot) {
                        featuredEffects.add(stencil);
                    }
                }
                ShopFragment.this.selectedEffects.clear();
                ShopFragment.this.selectedEffects.addAll(featuredEffects);
            }

            backgrounds = ShopFragment.this.backgroundItems;
            if (ShopFragment.this.selectedBackgrounds != null && backgrounds != null) {
                ArrayList featuredBackgrounds = new ArrayList();
                for (BackgroundItem background : backgrounds) {
                    if (background.isHot) {
                        featuredBackgrounds.add(background);
                    }
                }
                ShopFragment.this.selectedBackgrounds.clear();
                ShopFragment.this.selectedBackgrounds.addAll(featuredBackgrounds);
            }

            // shopItems is emptied before the cache check, so every run refills it from scratch.
            ShopFragment.this.shopItems.clear();
            ArrayList cachedItems = AppSettings.cachedShopItems;
            int totalCount = ShopFragment.this.selectedEffects.size();
            totalCount += ShopFragment.this.selectedBackgrounds.size();
            // Only the count is compared. With 3 featured effects and 2 featured backgrounds, a
            // cache of 5 items is reused in its stored order, while a cache of 4 or an empty cache
            // leads to a rebuild.
            if (cachedItems != null && cachedItems.size() > 0 && totalCount == cachedItems.size()) {
                ShopFragment.this.shopItems.addAll(cachedItems);
            } else {
                // Build a shuffled list of effects and backgrounds and cache it
                if (ShopFragment.this.selectedEffects.size() > 0) {
                    for (int i = 0; i < ShopFragment.this.selectedEffects.size(); i++) {
                        if (i < ShopFragment.this.selectedEffects.size()) {
                            ShopListItem listItem = new ShopListItem();
                            listItem.stencil = (CutoutStencil) ShopFragment.this.selectedEffects.get(i);
                            listItem.type = 0;
                            ShopFragment.this.shopItems.add(listItem);
                        }
                    }
                }

                for (int i = 0; i < ShopFragment.this.selectedBackgrounds.size(); i++) {
                    if (i < ShopFragment.this.selectedBackgrounds.size()) {
                        ShopListItem listItem = new ShopListItem();
                        listItem.background = (BackgroundItem) ShopFragment.this.selectedBackgrounds.get(i);
                        listItem.type = 1;
                        ShopFragment.this.shopItems.add(listItem);
                    }
                }

                // Shuffling mixes effect and background tiles. Copying the result into the static
                // cache lets later runs, even from a new fragment, keep this order while the count
                // matches.
                Collections.shuffle(ShopFragment.this.shopItems);
                AppSettings.cachedShopItems.clear();
                AppSettings.cachedShopItems.addAll(ShopFragment.this.shopItems);
            }

            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            ShopAdapter shopAdapter = ShopFragment.this.shopAdapter;
            ArrayList shopItems = ShopFragment.this.shopItems;
            // An empty result leaves the adapter's previous rows on screen; otherwise the adapter
            // list is replaced and fully redrawn.
            if (shopItems != null && shopItems.size() > 0) {
                shopAdapter.items.clear();
                shopAdapter.items.addAll(shopItems);
                shopAdapter.notifyDataSetChanged();
            }

        }
    }
}
