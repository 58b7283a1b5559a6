/*
 * Lists a group's shop backgrounds in a two-column grid and downloads the ones not yet on disk.
 * onViewCreated queries Room for rows whose cutoutGroupName matches the group argument and
 * observes the result as LiveData. Each emission goes through ShopListObserver to a ShopLoadTask,
 * which resets downloaded items whose file is missing, puts hot items first and copies the list
 * into the adapter. A tap on a type 1 item starts a download whose WorkInfo updates
 * DownloadStateObserver writes back into the lists. A tap on any other type goes to the host
 * activity's OnShopItemSelectedListener.
 */
package app.background;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.cutout.adapter.ShopBackgroundAdapter;
import model.BackgroundItem;
import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;
import app.sticker.db.CutoutBackgroundListCallable;
import app.sticker.db.StickerDatabase;
import app.sticker.db.StickerViewModel;
import belbenor.cutout.photoeditor.R;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackgroundShopFragment extends Fragment implements View.OnClickListener, ShopBackgroundAdapter.OnItemClickListener {
    /**
     * Index of the single list that ShopLoadTask.doInBackground reads from its varargs array.
     */
    public static final int initialIndex = 0;

    public RecyclerView recyclerView;
    public ShopBackgroundAdapter adapter;
    public RequestManager glideManager;
    public CutoutDatabase dataSource;
    public String groupName;
    /**
     * Fragment-side list of the shown backgrounds, handed to the adapter at creation and rebuilt
     * by ShopLoadTask. onItemClick and DownloadStateObserver index it by adapter position, so its
     * order must match the adapter's.
     */
    public ArrayList<BackgroundItem> items = new ArrayList<>();
    /**
     * Host activity when it implements OnShopItemSelectedListener; otherwise it stays null and
     * taps on downloaded items do nothing.
     */
    public OnShopItemSelectedListener callback;
    public StickerViewModel viewModel;

    public String styleType = "default";
    /**
     * Scratch value that DownloadStateObserver computes for the latest update before copying it
     * into the item's progress.
     */
    public int downloadProgress = 0;

    public BackgroundShopFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupName = arguments.getString("key_group_name", "");
            arguments.getInt("key_shop_request_code", -1);
            styleType = arguments.getString("key_shop_style_type", styleType);
        }
        recyclerView = view.findViewById(R.id.shop_recycler);
        dataSource = StickerDatabase.getInstance(getActivity()).getDao();
        glideManager = Glide.with(this);
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication());
        // The view model is scoped to this fragment's own ViewModelStore, so it is not shared with
        // the activity or other fragments.
        viewModel = new ViewModelProvider(getViewModelStore(), factory).get(StickerViewModel.class);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShopBackgroundAdapter(getActivity(), glideManager, items);
        // The adapter reports taps to onItemClick through this field.
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        // With an empty or missing group name no query runs and the grid stays empty.
        if (!TextUtils.isEmpty(groupName)) {
            CutoutDao cutoutDao = (CutoutDao) viewModel.getDatabase();
            // Backgrounds of the group, observed while the view lives
            androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackground WHERE cutoutGroupName = ?", 1);
            if (groupName == null) {
                query.bindNull(1);
            } else {
                query.bindString(1, groupName);
            }
            // createLiveData runs the callable again whenever the CutoutBackground table changes.
            // The observer is bound to the view lifecycle, so updates stop after onDestroyView.
            cutoutDao.database.getInvalidationTracker().createLiveData(new String[]{"CutoutBackground"}, false, new CutoutBackgroundListCallable(cutoutDao, query))
                    .observe(getViewLifecycleOwner(), new ShopListObserver(this));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }

    @Override
    public void onClick(View view) {

    }

    /** A background still to download downloads here, its tile showing the progress; a downloaded one goes to the host. */
    @Override
    public void onItemClick(int position) {
        BackgroundItem item = items.get(position);
        // Type 1 marks a background not yet on disk. After a successful download
        // DownloadStateObserver sets type 2, so later taps pass the item to the host.
        if (item.cutoutBackgroundType != 1) {
            if (callback != null) {
                callback.onItemSelected(item);
            }
        } else if (item.downloadState != 1) {
            item.downloadState = 1;
            // The observer keeps the tapped position, so its updates rely on the list order
            // staying the same while the download runs.
            DownLoadSingleFileWork.enqueueDownload(requireContext(), item).observe(getViewLifecycleOwner(), new DownloadStateObserver(this, position));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnShopItemSelectedListener) {
            callback = (OnShopItemSelectedListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Started by ShopListObserver. doInBackground checks the files of downloaded items and
     * rebuilds the fragment's items off the UI thread. onPostExecute then copies them into the
     * adapter on the UI thread.
     */
    public final class ShopLoadTask extends AsyncTask<List<BackgroundItem>, Object, List<BackgroundItem>> {

        @Override
        public List<BackgroundItem> doInBackground(List<BackgroundItem>[] lists) {
            List<BackgroundItem> newItems = lists[initialIndex];
            for (int i = 0; i < newItems.size(); i++) {
                BackgroundItem item = (newItems.get(i));
                // A type 2 item whose localPath is empty or names a missing file goes back to the
                // not-downloaded state (type 1, progress 0, downloadState 0). It is then handed to
                // a BackgroundShopItemRefreshRunnable on its own thread.
                if (item.cutoutBackgroundType == 2) {
                    if (!TextUtils.isEmpty(item.localPath)) {
                        if (!new File(item.localPath).exists()) {
                            item.cutoutBackgroundType = 1;
                            item.progress = 0;
                            item.downloadState = 0;
                            new Thread(new BackgroundShopItemRefreshRunnable(BackgroundShopFragment.this, item)).start();
                        }
                    }else {
                        item.cutoutBackgroundType = 1;
                        item.progress = 0;
                        item.downloadState = 0;
                        new Thread(new BackgroundShopItemRefreshRunnable(BackgroundShopFragment.this, item)).start();
                    }
                }
            }

            if (items != null) {
                List<BackgroundItem> topItems = new ArrayList<>();
                List<BackgroundItem> bottomItems = new ArrayList<>();
                for (BackgroundItem item : newItems) {
                    if (item.isHot) {
                        topItems.add(item);
                    } else {
                        bottomItems.add(item);
                    }
                }
                // Hot items go first, in reverse of their query order, and the rest follow in
                // query order. For example, [A hot, B, C hot, D] becomes [C, A, B, D].
                Collections.reverse(topItems);
                items.clear();
                items.addAll(topItems);
                items.addAll(bottomItems);
            }

            // The result is already written to items, so null is returned and onPostExecute does
            // not use it.
            return null;
        }

        @Override
        public void onPostExecute(List<BackgroundItem> ignoredItems) {
            super.onPostExecute(ignoredItems);

            // An empty result leaves the adapter's current contents in place.
            if (items != null && items.size() > 0) {
                adapter.items.clear();
                adapter.items.addAll(items);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Implemented by the host activity to receive a background that is already downloaded.
     */
    public interface OnShopItemSelectedListener {
        void onItemSelected(@NonNull BackgroundItem item);
    }

}
