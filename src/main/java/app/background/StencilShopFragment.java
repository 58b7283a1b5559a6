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
import app.entity.CutoutStencil;
import app.room.RoomQuery;
import app.sticker.db.CutoutDatabase;
import app.sticker.db.CutoutStencilDao;
import app.sticker.db.StencilListCallable;
import app.sticker.db.StickerDatabase;
import app.sticker.db.StickerViewModel;
import belbenor.cutout.photoeditor.R;

import java.util.ArrayList;

/**
 * Shows the stencils of one cutout group in a staggered grid. The group comes from the fragment
 * arguments.
 */
public class StencilShopFragment extends androidx.fragment.app.o implements View.OnClickListener, ItemAdapter.ItemListener {

    public ArrayList items = new ArrayList<>();
    public static final int DEFAULT_VALUE = 0;
    public ItemAdapter adapter;
    public String groupName;
    public String styleType = "default";
    public RecyclerView recyclerView;
    public com.bumptech.glide.p_2 requestManager;
    public CutoutDatabase repository;
    public StickerViewModel viewModel;
    public int currentIndex = 0;
    public StencilSelectListener listener;

    @Override
    public void onClick(View v) {
    }


    /**
     * Builds the grid and subscribes to the group's stencils. With no group name there is no
     * query, and the grid stays empty.
     */
    @Override
    public void C0(View view, Bundle savedInstanceState) {
        Bundle arguments = this.r;
        if (arguments != null) {
            // A missing group name becomes "", which skips the query further down.
            this.groupName = arguments.getString("key_group_name", "");
            arguments.getInt("key_shop_request_code", -1);
            // Keeps "default" when no style type was passed.
            this.styleType = arguments.getString("key_shop_style_type", this.styleType);
        }
        this.recyclerView = (RecyclerView) view.findViewById(R.id.shop_recycler);
        AdPresenter adPresenter = AdManager.current();
        if (adPresenter != null) {
            adPresenter.start();
        }
        this.repository = StickerDatabase.getInstance(Y()).getDao();
        this.requestManager = com.bumptech.glide.b_2.g(this);
        androidx.lifecycle.g0_2.a_2 factory = androidx.lifecycle.g0_2.a_2.b(Y().getApplication());
        this.viewModel = (StickerViewModel) new androidx.lifecycle.g0_2(A(), factory).a(StickerViewModel.class);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager();
        this.recyclerView.setLayoutManager(manager);
        // The adapter is built over this fragment's items list.
        this.adapter = new ItemAdapter(Y(), this.requestManager, this.items);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.listener = this;
        if (!TextUtils.isEmpty(this.groupName)) {
            CutoutStencilDao dao = (CutoutStencilDao) this.viewModel.getStencilDao();
            // Stencils come back in their stored position order. The query has one placeholder,
            // bound at index 1 below.
            RoomQuery query = RoomQuery.acquire("SELECT * FROM CutoutStencil WHERE cutoutGroupName = ? ORDER BY position", 1);
            if (this.groupName == null) {
                query.bindNull(1);
            } else {
                query.bindString(this.groupName, 1);
            }
            // The live data watches the CutoutStencil table, so any change to that table re-runs
            // the query and hands the new list to BackgroundListObserver.
            dao.database.invalidationTracker.createLiveData(new String[]{"CutoutStencil"}, false, new StencilListCallable(dao, query)).d(k0(), new BackgroundListObserver(this));
        }
    }

    @Override
    public void p0(Context context) {
        super.p0(context);
    }

    @Override
    public void q0(Bundle savedInstanceState) {
        super.q0(savedInstanceState);
    }

    @Override
    public View r0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_shop, viewGroup, false);
    }

    @Override
    public void s0() {
        this.O = true;
        // Clears the listener so no selection reaches the host after this point.
        this.listener = null;
    }

    /**
     * Receives the stencil the user picked in the grid.
     */
    public interface StencilSelectListener {
        void onStencilSelected(CutoutStencil stencil);
    }
}
