/*
 * Shows the stickers of one group, named by the "groupName" argument, in a four-column grid, and
 * opens the shop screen to download that group. onCreate reads the name and creates a Glide
 * request manager, and onViewCreated later hands that manager to the StickerAdapter. Two LiveData
 * queries, one for the group and one for its stickers, feed observers that are handed this
 * fragment itself. A connectivity receiver lives from onViewCreated to onDestroyView and only
 * moves networkState to 3 when the network drops.
 */
package app.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.work.WorkManager
import util.AppUtils
import app.cutout.adapter.StickerAdapter
import app.listener.ShopHost
import model.StickerItem
import app.sticker.db.StickerViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.fenvaro.cutoutbackgroud.activity.ShopStickerActivity
import belbenor.cutout.photoeditor.R

class StickerDetailFragment : Fragment(), ShopHost, View.OnClickListener {
    lateinit var stickerDetailMain: ConstraintLayout
    lateinit var stickerDetailRecycler: RecyclerView
    /**
     * Set once in onCreate from the arguments. It is the key for both LiveData queries and the
     * extra sent to the shop screen.
     */
    private var groupName: String = ""
    lateinit var tvStickerDownload: AppCompatTextView
    @JvmField
    var stickerList: List<StickerItem>? = null
    @JvmField
    var adapter: StickerAdapter? = null
    /**
     * Created in onCreate with Glide.with(this), so image loads follow this fragment's lifecycle.
     * onViewCreated runs later and passes it to the adapter.
     */
    private var glideRequestManager: RequestManager? = null

    private val requestCode = 1
    private var pageIndex = 0
    private var shouldReconnect = true // 是否需要重新连接
    private var networkReceiver: NetworkChangeReceiver? = null
    /**
     * Only the receiver changes it, from 1 or 2 to 3.
     */
    private var networkState = INITIAL_STATE // network state

    /** 4 once the group is downloaded; 1/2 while it downloads. */
    @JvmField
    var downloadState = 0

    @JvmField
    var downloadProgress = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvStickerDownload = view.findViewById(R.id.tv_sticker_download)
        stickerDetailRecycler = view.findViewById(R.id.sticker_detail_recycler)
        stickerDetailMain = view.findViewById(R.id.sticker_detail_main)
        tvStickerDownload.setOnClickListener(this)
        // Four stickers per row.
        val layoutManager = GridLayoutManager(context, 4)
        stickerDetailRecycler.setLayoutManager(layoutManager)
        val itemAnimator = stickerDetailRecycler.getItemAnimator()
        // Turning off change animations, and setting their duration to zero, lets
        // notifyItemChanged redraw a cell in place instead of cross-fading it. The cast relies on
        // the animator being a SimpleItemAnimator, as the default one is.
        if (itemAnimator != null) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            itemAnimator.changeDuration = 0
        }

        // 加载贴纸
        adapter = StickerAdapter(requireActivity(), glideRequestManager, false)
        adapter?.prepare()
        stickerDetailRecycler.setAdapter(adapter)
        // The adapter reports selections to the host activity when the activity implements
        // ShopHost. This fragment's own onStickerSelected is empty.
        if (requireContext() is ShopHost) {
            adapter!!.shopHost = requireContext() as ShopHost
        }
        // AndroidViewModelFactory.create builds a new instance on every call, so this observation
        // and the next each get their own StickerViewModel.
        val viewModel: StickerViewModel =
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
                .create(StickerViewModel::class.java)
        viewModel.getStickerGroupByFileName(groupName).observe(
            viewLifecycleOwner,
            StickerStatusObserver(this)
        )
        ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            .create(StickerViewModel::class.java)
            .getStickersByGroupName(groupName).observe(
                viewLifecycleOwner,
                DispatchingObserver(0, this)
            )
        if (activity != null) {
            // Records whether the network was up when the view appeared. The receiver reads this
            // flag once the connection is lost.
            shouldReconnect = AppUtils.isNetworkAvailable(requireContext())
            networkReceiver = NetworkChangeReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            // Registered on the activity for each new view. onDestroyView unregisters it, so the
            // two calls must stay paired.
            requireActivity().registerReceiver(networkReceiver, intentFilter)
        }
    }

    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.tv_sticker_download) {
            // Stops when the fragment is detached, since requireActivity would throw.
            if (getContext() == null) return
            val intent = Intent(requireActivity(), ShopStickerActivity::class.java)
            intent.putExtra("key_group_name", groupName)
            // The result is delivered to this fragment's onActivityResult with request code 1.
            startActivityForResult(intent, requestCode, null)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        WorkManager.getInstance(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments == null) {
            // The fragment must be created with an arguments bundle; without one it fails here,
            // before any view exists.
            throw IllegalStateException("Fragment $this does not have any arguments.")
        }
        groupName = arguments.getString("groupName").toString()
        glideRequestManager = Glide.with(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sticker_detail, container, false)
    }

    /**
     * Selections that reach this fragment as a ShopHost are ignored.
     */
    override fun onStickerSelected(sticker: StickerItem?) {
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Uses the activity, still attached during onDestroyView, to undo the registration made in
        // onViewCreated.
        requireActivity().unregisterReceiver(networkReceiver)
    }

    companion object {
        private const val INITIAL_STATE = 0
    }

    inner class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                ConnectivityManager.CONNECTIVITY_ACTION -> {
                    if (!AppUtils.isNetworkAvailable(context)) {
                        // A lost connection sets state 3 and clears the flag only when
                        // shouldReconnect is true and the state is 1 or 2. Later losses then leave
                        // the state alone until a new view records shouldReconnect again. Example:
                        // state 1, online at start, network drops: the state becomes 3 and the
                        // flag false, and a second drop changes nothing.
                        if (shouldReconnect && (networkState == 2 ||
                                    networkState == 1)
                        ) {
                            networkState = 3
                            shouldReconnect = false
                        }
                    }
                }
            }
        }
    }
}
