/*
 * Presents one sticker group's title, introduction and a three-column preview grid, downloads the
 * group in the background through WorkManager and, once it is downloaded, returns the group name
 * to the host activity. onAttach obtains WorkManager and the close listener, onCreate reads
 * "key_group_name", and onViewCreated wires the buttons, starts the LiveData observers and then
 * watches the group's work by tag. The observers are handed this fragment. downloadState gates
 * both buttons: the download button enqueues work only from NO_REQUEST or 3, and the use button
 * finishes the activity only at 4.
 */
package app.background

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.cutout.adapter.StickerAdapter
import app.sticker.db.StickerViewModel
import app.sticker.db.StickerDatabase
import util.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.fenvaro.cutoutbackgroud.view.DownLoadProgressView
import com.fenvaro.lib.photos.download.remote.DownLoadGroupWork
import util.StringMap
import locales.LocaleSource
import belbenor.cutout.photoeditor.R

class StickerDownloadFragment : Fragment(), View.OnClickListener {
    /**
     * Stays null when no arguments are given. The work observation and the download path both use
     * it with !!, so it must be set by then.
     */
    @JvmField
    var groupName: String? = null
    lateinit var mUseText: AppCompatTextView
    var closeListener: OnCloseListener? = null
    lateinit var mDownLoadProgressView: DownLoadProgressView
    lateinit var mDownloadText: AppCompatTextView
    /**
     * Stays NO_REQUEST (0) until a download is started. It becomes 1 on enqueue, and 4 enables the
     * use button.
     */
    @JvmField
    var downloadState = NO_REQUEST

    /** The group download's last shown percent. */
    @JvmField
    var currentProgress = 0
    /**
     * Set in onAttach; until then observeDownloadWork does nothing.
     */
    private var workManager: WorkManager? = null
    @JvmField
    var adapter: StickerAdapter? = null
    private var pageIndex = 0
    private var glideRequestManager: RequestManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            groupName = bundle.getString("key_group_name")
        }
        glideRequestManager = Glide.with(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sticker_download, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val listRecycle = view.findViewById<RecyclerView>(R.id.sticker_detail_list)
        val detailTitle = view.findViewById<AppCompatTextView>(R.id.sticker_detail_title)
        val detailIntro = view.findViewById<AppCompatTextView>(R.id.sticker_detail_introduction)
        val closeImageView = view.findViewById<AppCompatImageView>(R.id.sticker_detail_close)
        mDownloadText = view.findViewById(R.id.sticker_detail_download)
        mDownloadText.setOnClickListener(this)
        mDownLoadProgressView = view.findViewById(R.id.sticker_detail_download_progress)
        closeImageView.setOnClickListener(this)
        mUseText = view.findViewById(R.id.sticker_detail_use)
        mUseText.setOnClickListener(this)
        val context: Context? = getContext()
        // The localized title and the preview grid are set up only when a context and a non-empty
        // group name exist. Otherwise the raw name is shown as the title.
        if (context != null && !TextUtils.isEmpty(groupName)) {
            val stringMap = StringMap.getInstance(context, LocaleSource.DEFAULT)
            val layoutGroup =
                view.findViewById<CardView>(R.id.sticker_detail_list_layout)
            // A directly constructed StickerViewModel, separate from the factory-made one below,
            // drives only the title.
            StickerViewModel(requireActivity().application).getStickerGroupByFileName(groupName)
                .observe(
                    viewLifecycleOwner,
                    StickerNameObserver(this, stringMap, detailTitle)
                )
            // Created with true as its last argument, unlike the four-column grid in
            // StickerDetailFragment, which passes false.
            adapter = StickerAdapter(activity, glideRequestManager, true)
            listRecycle.setAdapter(adapter)
            val layoutManager = GridLayoutManager(context, 3)
            listRecycle.setLayoutManager(layoutManager)
        } else {
            detailTitle.text = groupName
        }
        val activity = activity
        if (activity != null) {
            val viewModel: StickerViewModel =
                ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application)
                    .create(StickerViewModel::class.java)
            // Both observations end with the view through viewLifecycleOwner, and each create call
            // yields a separate StickerViewModel.
            viewModel.getStickerGroupByFileName(groupName).observe(
                viewLifecycleOwner,
                app.editor.DispatchingObserver(1, this)
            )
            viewModel.getStickersByGroupName(groupName).observe(
                viewLifecycleOwner,
                StickerListObserver(detailIntro, this, listRecycle)
            )
        }
        // Runs after onAttach has set workManager, so the observer on the group's tag is
        // registered here.
        observeDownloadWork()
    }

    val isNetworkAvailable: Boolean
        get() {
            // Without a context the check answers true. onClick returns before calling it in that
            // case.
            val context = context ?: return true
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val nw = connectivityManager.activeNetwork
                val actNw = connectivityManager.getNetworkCapabilities(nw)
                // On API 23 and above, the device counts as offline when no active network exists.
                // It also counts as offline when the network's capabilities are known and include
                // none of cellular, Wi-Fi or VPN. Example: an Ethernet-only connection lacks all
                // three transports and is reported offline. A network whose capabilities come back
                // null counts as online.
                if (nw == null || actNw != null &&
                    !actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                    !actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                    !actNw.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                ) {
                    return false
                }
            } else {
                // Before API 23, only the legacy NetworkInfo's availability is checked.
                val nwInfo = connectivityManager.activeNetworkInfo
                if (nwInfo == null || !nwInfo.isAvailable) return false
            }
            return true
        }

    fun observeDownloadWork() {
        // Called before onAttach, it returns without observing.
        if (workManager == null) return
        // The tag matches the one added to each download request, so every request for this group
        // reports to StickerDownloadObserver.
        workManager!!.getWorkInfosByTagLiveData(groupName!!).observe(
            viewLifecycleOwner,
            StickerDownloadObserver(this)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The close tap does nothing when the host activity does not implement
            // OnCloseListener.
            R.id.sticker_detail_close -> if (closeListener != null) {
                closeListener!!.onClose()
            }
            R.id.sticker_detail_download -> {
                // Taps rejected by AppUtils.isClickAllowed(500) are ignored.
                if (!AppUtils.isClickAllowed(500)) return
                val context: Context? = getContext()
                if (context == null) return

                // 判断网络，无网络提示
                if (!isNetworkAvailable) {
                    Toast.makeText(context, "no net", Toast.LENGTH_SHORT).show()
                    return
                }
                // Only these two states start a download. downloadState becomes 1 at once, so
                // further taps are ignored until the state is NO_REQUEST or 3 again.
                if (downloadState == NO_REQUEST ||
                    downloadState == 3
                ) {
                    downloadState = 1
                    // Swaps the download button for the progress view, starting at 0%.
                    mDownloadText.visibility = View.GONE
                    mDownLoadProgressView.visibility = View.VISIBLE
                    mDownLoadProgressView.text = "0%"
                    val applicationContext = context.applicationContext
                    // The work waits until a connected network is present, even though the check
                    // above already passed.
                    val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED).build()
                    // The worker receives the group name and the "sticker" download type as its
                    // input.
                    val data = Data.Builder()
                        .putString("groupName", groupName)
                        .putString("downloadType", "sticker")
                        .build()
                    // 加入worker管理
                    val worker = OneTimeWorkRequest.Builder(
                        DownLoadGroupWork::class.java
                    ).setConstraints(constraints).addTag(groupName!!).setInputData(data).build()
                    // A retry replaces the group's failed work, so the work observed by the group's
                    // tag is this download alone.
                    WorkManager.getInstance(applicationContext)
                        .enqueueUniqueWork(groupName!!, ExistingWorkPolicy.REPLACE, worker)
                    observeDownloadWork()
                }
            }
            R.id.sticker_detail_use -> {
                if (!AppUtils.isClickAllowed(500)) return
                val activity: Activity = activity ?: return
                // Only state 4 returns the group. The activity gets RESULT_OK with the group name
                // under "key_group_name" and closes; in any other state the tap does nothing.
                if (downloadState == 4) {
                    val intent = Intent()
                    intent.putExtra("key_group_name", groupName)
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // WorkManager.getInstance returns the same shared instance that the download click later
        // looks up from the application context.
        workManager = WorkManager.getInstance(context)
        // The host activity closes the page, also when it restores this fragment.
        if (context is OnCloseListener) closeListener = context
    }

    /**
     * Implemented by the host activity to handle the close button. onAttach picks it up when the
     * context implements it.
     */
    interface OnCloseListener {
        fun onClose()
    }

    companion object {
        private const val NO_REQUEST = 0
    }
}
