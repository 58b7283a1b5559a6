/*
 * Hosts a sticker picker made of two views: a horizontal RecyclerView of group tabs backed by a
 * GroupAdapter, and a ViewPager whose pages come from a StickerPagerAdapter. Sticker groups are
 * observed from StickerViewModel through a StickerObserver tied to the view lifecycle. Tabs and
 * pages are kept in step both ways: onGroupChanged moves the pager when a tab is chosen, and the
 * page listener moves the tab highlight after a swipe. The shop button opens ShopStickerActivity
 * for a result, and the group name it returns is handed to selectGroup. The confirm button reports
 * to the activity's SureListener, and onDestroyView restores an editor panel through
 * pendingCallback.
 */
package app.background

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.ViewPager
import app.cutout.adapter.GroupAdapter
import app.cutout.adapter.StickerPagerAdapter
import app.editor.EditorActivity.EditorCallbackImpl
import app.editor.StickerObserver
import app.filter.FilterHolder
import app.canvas.EditorCanvas
import app.layer.ToolImage
import app.host.EditorCallback
import app.listener.ShopListener
import app.listener.SureListener
import model.StickerGroupItem
import app.sticker.db.StickerViewModel
import util.AppContext
import belbenor.cutout.photoeditor.R
import com.fenvaro.cutoutbackgroud.activity.ShopStickerActivity

class StickerFragment() : Fragment(), View.OnClickListener, GroupAdapter.OnGroupChangedListener {
    /**
     * The same request code is passed to startActivityForResult in onClick and checked in
     * onActivityResult, so the two must match.
     */
    val shopRequestCode = 1
    @JvmField
    var firstLoad = true

    lateinit var ibStickerShop: AppCompatImageButton
    lateinit var stickerRecycler: RecyclerView
    lateinit var ivStickerSure: AppCompatImageView
    lateinit var stickerViewPager: ViewPager
    lateinit var tvStickerNull: AppCompatTextView
    @JvmField
    var stickerAdapter: StickerPagerAdapter? = null
    /**
     * selectGroup reads this list to map a group name to a page index, and it does nothing while
     * the list is null.
     */
    @JvmField
    var stickerGroups: List<StickerGroupItem>? = null

    /**
     * Holds the highlighted tab index that both sync paths read and write. selectGroup
     * dereferences it with !!, so a shop result that arrives while it is null throws.
     */
    @JvmField
    var groupAdapter: GroupAdapter? = null
    var shopListener: ShopListener? = null
    var sureListener: SureListener? = null
    /**
     * Taken from the SureListener in onCreate and read again in onDestroyView to pick the editor
     * panel to restore.
     */
    var pendingCallback: EditorCallback? = null

    @JvmField
    var selectedPosition = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sticker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ibStickerShop = view.findViewById(R.id.ib_sticker_shop)
        stickerRecycler = view.findViewById(R.id.sticker_recycler)
        ivStickerSure = view.findViewById(R.id.iv_sticker_sure)
        stickerViewPager = view.findViewById(R.id.sticker_view_pager)
        tvStickerNull = view.findViewById(R.id.tv_sticker_null)

        ibStickerShop.setOnClickListener(this)
        ivStickerSure.setOnClickListener(this)

        val itemAnimator: RecyclerView.ItemAnimator? = stickerRecycler.itemAnimator
        // Turning off change animations stops the tab highlight from cross-fading when the old and
        // new positions are rebound with notifyItemChanged. The cast assumes the default
        // SimpleItemAnimator.
        if (itemAnimator != null) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        stickerRecycler.layoutManager = linearLayoutManager
        stickerAdapter = StickerPagerAdapter(childFragmentManager).also {
            stickerViewPager.adapter = it
        }
        // Keeps up to five pages alive on each side of the current one, so swiping between nearby
        // groups does not rebuild them.
        stickerViewPager.offscreenPageLimit = 5
        stickerViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Keep the group tabs in sync with the swiped page
                val adapter = groupAdapter
                // Rebinds only when the highlight differs. For example, with tab 1 highlighted and
                // a swipe to page 3, the adapter is set to 3 and rows 1 and 3 are redrawn.
                if (adapter != null && adapter.selectedPosition != position) {
                    val oldPosition = adapter.selectedPosition
                    adapter.selectedPosition = position
                    adapter.notifyItemChanged(oldPosition)
                    adapter.notifyItemChanged(position)
                }
                selectedPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // shopListener stays null unless the hosting context implements ShopListener.
        if (requireContext() is ShopListener) {
            shopListener = requireContext() as ShopListener
        }
        // Calling create on the factory directly builds a new StickerViewModel each time the view
        // is created, instead of reusing one from a ViewModelStore. Observing with
        // viewLifecycleOwner removes the observer when the view is destroyed.
        ViewModelProvider.AndroidViewModelFactory.getInstance(
            requireActivity().application
        ).create(
            StickerViewModel::class.java
        ).stickerGroups.observe(
            viewLifecycleOwner, StickerObserver(1, this)
        )
    }

    /**
     * Searches linearly for a group whose fileName matches and falls back to page 0 when none
     * does. For example, with groups a, b and c and the name "c", targetPos is 2. The pager jumps
     * there without animation, and then the tab highlight is moved.
     */
    fun selectGroup(groupName: String?) {
        if (stickerGroups == null || groupName == null) {
            return
        }
        var targetPos = 0
        for (i in stickerGroups!!.indices) {
            val sticker = stickerGroups!![i]
            if ((groupName == sticker.fileName)) {
                targetPos = i
                break
            }
        }
        stickerViewPager.setCurrentItem(targetPos, false)
        val adapter = groupAdapter!!
        // Returns early only when the target is already highlighted and sits at or past the last
        // tab index. With 4 tabs, selected 3 and target 3 returns here, but selected 1 and target
        // 1 still rebinds row 1.
        if (adapter.selectedPosition == targetPos && targetPos >= adapter.itemCount - 1) {
            return
        }
        val oldPos = adapter.selectedPosition
        adapter.selectedPosition = targetPos
        adapter.notifyItemChanged(oldPos)
        adapter.notifyItemChanged(adapter.selectedPosition)
    }

    /**
     * Invoked through GroupAdapter.OnGroupChangedListener. The pager scrolls with animation, and
     * the page listener then adjusts the highlight only if it differs.
     */
    override fun onGroupChanged(groupPos: Int) {
        selectedPosition = groupPos
        stickerViewPager.setCurrentItem(groupPos, true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before onCreate and onCreateView, so AppContext is ready before any view is
        // built.
        AppContext.init(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity: Activity? = activity
        // When the activity does not implement SureListener, both fields stay null, so the confirm
        // button does nothing and onDestroyView skips the panel restore.
        if (activity is SureListener) {
            sureListener = activity
        }
        if (sureListener != null) {
            pendingCallback = sureListener!!.pendingCallback
        }
        val arguments: Bundle? = getArguments()
        if (arguments != null) {
            arguments.getString("key_group_name")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three checks must hold; a null group name extra is then ignored by selectGroup.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == shopRequestCode) {
            selectGroup(data.getStringExtra("key_group_name"))
        }
    }

    override fun onClick(v: View?) {
        // v!! throws if the click arrives with a null view. The confirm branch is skipped when no
        // SureListener was found.
        val viewId: Int = v!!.id
        if (viewId == R.id.ib_sticker_shop) {
            startActivityForResult(
                Intent(requireActivity(), ShopStickerActivity::class.java), shopRequestCode
            )
        } else if (viewId == R.id.iv_sticker_sure && sureListener != null) {
            sureListener!!.onStickerSure(this)
        }
    }

    /**
     * When the view goes away, the editor panel matching the selected timeline item is restored.
     * pendingCallback must be an EditorCallbackImpl or the cast throws.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (pendingCallback != null) {
            val editorCallback = pendingCallback as EditorCallbackImpl?
            val selectedItem = editorCallback!!.editor.timeline.selectedItem
            // A selected image layer brings back the image tools panel and the top bar.
            if (selectedItem is ToolImage) {
                editorCallback.editor.panelSwitcher.show(
                    editorCallback.editor.imageToolsPanel
                )
                editorCallback.editor.setTopBarVisible(true)
            } else if (selectedItem is EditorCanvas) {
                // Looks for the first timeline item that is an EditorCanvas with layerType 8,
                // whatever item is selected.
                val filterItem = editorCallback.editor.timeline.items.firstOrNull {
                    it is EditorCanvas && it.layerType == 8
                }
                if (filterItem != null) {
                    val canvas = filterItem as EditorCanvas
                    val filter = canvas.selectedItem as FilterHolder?
                    if (canvas.filterApplied && filter != null && filter.level == 8) {
                        editorCallback.editor.panelSwitcher.show(
                            editorCallback.editor.canvasPanel
                        )
                    } else {
                        editorCallback.editor.panelSwitcher.show(
                            editorCallback.editor.defaultPanel
                        )
                    }
                    editorCallback.editor.setTopBarVisible(true)
                } else {
                    // With no matching canvas, or with a selected item of neither type, the panel
                    // and the top bar are left unchanged.
                    return
                }
            } else {
                return
            }
        }
    }


    companion object {
        const val INITIAL_TAB = 0
    }
}
