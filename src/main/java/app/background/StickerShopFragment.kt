/*
 * Shows sticker groups in a vertical list and passes the group the user picks to the host.
 * onViewCreated wires the RecyclerView to a StickerShopAdapter, makes this fragment its selection
 * listener and observes stickerGroups from a StickerViewModel. A pick arrives in onStickerSelected
 * from the adapter and goes on to stickerSelectListener, which onAttach takes from the context.
 */
package app.background

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cutout.adapter.StickerShopAdapter
import model.StickerGroupItem
import app.sticker.db.StickerViewModel
import belbenor.cutout.photoeditor.R
import com.bumptech.glide.Glide

class StickerShopFragment : Fragment(), StickerShopAdapter.OnItemSelectListener {

    companion object {
        const val INITIAL_POSITION = 0
    }

    /**
     * Exposed as a plain field to Java callers; null until onViewCreated creates the adapter.
     */
    @JvmField
    var stickerShopAdapter: StickerShopAdapter? = null
    /**
     * Reading it before onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var stickerShopTips: AppCompatTextView
    private lateinit var stickerShopRecycler: RecyclerView
    /**
     * Stays null if the host context does not implement StickerSelectListener, and picks are then
     * dropped.
     */
    var stickerSelectListener: StickerSelectListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is the listener, also when it restores this fragment.
        if (context is StickerSelectListener) stickerSelectListener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sticker_shop, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        stickerShopTips = view.findViewById(R.id.sticker_shop_tips)
        stickerShopRecycler = view.findViewById(R.id.sticker_shop_recycler)
        stickerShopRecycler.layoutManager = LinearLayoutManager(activity)
        stickerShopAdapter = StickerShopAdapter(activity, Glide.with(this))
        stickerShopRecycler.adapter = stickerShopAdapter
        stickerShopAdapter!!.listener = this
        // create builds a fresh StickerViewModel on every call, so it is not shared with other
        // screens or kept across view recreation.
        val viewModel = AndroidViewModelFactory.getInstance(requireActivity().application)
            .create(StickerViewModel::class.java)
        // Observing with viewLifecycleOwner stops updates when the view is destroyed and starts
        // them again with a new view; this fragment is handed to StickerObserver.
        viewModel.stickerGroups.observe(viewLifecycleOwner, StickerObserver(this))
    }

    interface StickerSelectListener {
        fun onStickerSelected(groupItem: StickerGroupItem?)
    }

    /**
     * The adapter passes a non-null item, while the listener interface also accepts null.
     */
    override fun onStickerSelected(item: StickerGroupItem) {
        stickerSelectListener?.onStickerSelected(item)
    }
}
