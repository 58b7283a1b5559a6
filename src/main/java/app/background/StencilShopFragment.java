/*
 * Shows the stencils of one named group in a two-column staggered grid and downloads or hands out
 * the one tapped. onViewCreated reads the group and style from the arguments and builds an
 * ItemAdapter over items. For a non-empty group it also starts a Room query whose results go to
 * StencilListObserver. Taps reach onItemClick through the adapter's listener: a downloaded stencil
 * goes to StencilSelectListener, and otherwise a DownLoadMultipleFileWork job starts, followed by
 * StencilDownloadObserver. The listener is dropped in onDestroy.
 */
package app.background;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ads.AdManager;
import app.ads.AdPresenter;
import app.cutout.adapter.ItemAdapter;
import model.CutoutStencil;
import androidx.room.RoomSQLiteQuery;
import app.sticker.db.CutoutDatabase;
import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutStencilListCallable;
import app.sticker.db.StickerDatabase;
import app.sticker.db.StickerViewModel;
import belbenor.cutout.photoeditor.R;
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork;

import java.util.ArrayList;

public class StencilShopFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, ItemAdapter.ItemListener {

    /**
     * The same list is handed to ItemAdapter, and onItemClick looks up tapped stencils in it by
     * position.
     */
    public ArrayList items = new ArrayList<>();
    public static final int DEFAULT_VALUE = 0;
    public ItemAdapter adapter;
    public String groupName;
    /**
     * Stays default unless the arguments carry key_shop_style_type.
     */
    public String styleType = "default";
    public RecyclerView recyclerView;
    public com.bumptech.glide.RequestManager requestManager;
    public CutoutDatabase repository;
    public StickerViewModel viewModel;
    public int downloadProgress = 0;
    public StencilSelectListener listener;

    @Override
    public void onClick(View v) {
    }

    /** A stencil still to download downloads here, its tile showing the progress; a downloaded one goes to the host. */
    @Override
    public void onItemClick(int position) {
        CutoutStencil stencil = (CutoutStencil) items.get(position);
        if (stencil.status != 1) {
            if (listener != null) {
                listener.onStencilSelected(stencil);
            }
        } else if (stencil.downloadState != 1) {
            stencil.downloadState = 1;
            // The observer is tied to the view's lifecycle, so it stops receiving updates once the
            // view is destroyed.
            DownLoadMultipleFileWork.enqueueDownload(requireContext(), stencil).observe(getViewLifecycleOwner(), new StencilDownloadObserver(this, position));
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing group name becomes the empty string, which skips the stencil query below.
            this.groupName = arguments.getString("key_group_name", "");
            arguments.getInt("key_shop_request_code", -1);
            this.styleType = arguments.getString("key_shop_style_type", this.styleType);
        }
        this.recyclerView = view.findViewById(R.id.shop_recycler);
        AdPresenter adPresenter = AdManager.current();
        if (adPresenter != null) {
            adPresenter.start();
        }
        this.repository = StickerDatabase.getInstance(getActivity()).getDao();
        this.requestManager = com.bumptech.glide.Glide.with(this);
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication());
        // The ViewModel lives in this fragment's own ViewModelStore, so it is kept only as long as
        // the fragment.
        this.viewModel = new androidx.lifecycle.ViewModelProvider(getViewModelStore(), factory).get(StickerViewModel.class);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(manager);
        this.adapter = new ItemAdapter(getActivity(), this.requestManager, this.items);
        this.recyclerView.setAdapter(this.adapter);
        // Routes item taps from the adapter to onItemClick.
        this.adapter.listener = this;
        if (!TextUtils.isEmpty(this.groupName)) {
            CutoutDao dao = (CutoutDao) this.viewModel.getDatabase();
            // The single ? placeholder is bound at index 1 below, and rows come back ordered by
            // their position column.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencil WHERE cutoutGroupName = ? ORDER BY position", 1);
            if (this.groupName == null) {
                query.bindNull(1);
            } else {
                query.bindString(1, this.groupName);
            }
            // The live data watches the CutoutStencil table, so any change to that table re-runs
            // the query and hands the new list to StencilListObserver.
            dao.database.getInvalidationTracker().createLiveData(new String[]{"CutoutStencil"}, false, new CutoutStencilListCallable(dao, query)).observe(getViewLifecycleOwner(), new StencilListObserver(this));
        }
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
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_shop, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so no stencil selection reaches the host after destruction.
        this.listener = null;
    }

    public interface StencilSelectListener {
        void onStencilSelected(CutoutStencil stencil);
    }
}
