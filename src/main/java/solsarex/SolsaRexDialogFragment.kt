/*
 * Runs a dialog fragment in which the user cuts a subject out of an image with smear, rubber,
 * AI-mask or preset-shape modes, and reports the outcome through CutoutCallback. onViewCreated
 * reads the arguments, binds every view and listener, grades the device by RAM and CPU frequency,
 * posts a 30-second failure message and launches loadData. showBitmap then puts the image into
 * solsaRexView and shapeView and restores a saved CutoutResult once. AI masks come from
 * loadAiBitmap on a background dispatcher and return through MainHandler to refreshAiMask, which
 * decides from the mask's opaque extent whether AI stays on. aiReady blocks most controls while AI
 * work or a save is running, and saving must be true before any save result reaches the callback.
 */
package solsarex

import adapter.ShapeAdapter
import adapter.ShapeGroupAdapter
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import belbenor.cutout.photoeditor.R
import com.airbnb.lottie.LottieAnimationView
import com.fenvaro.aicutoutlib.view.SolsaRexBgView
import com.fenvaro.aicutoutlib.view.MySolsaRexView
import com.fenvaro.cutout.view.DetailView
import com.fenvaro.cutout.view.ShapeView
import com.fenvaro.media.grapher.GrapherNativeBridge
import common.ClickRecord
import dialog.ConfirmDialog
import app.help.HelpDialog
import com.bumptech.glide.request.RequestOptions
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.ArrayList
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import x4.CutoutGroup
import x4.CutoutResult
import x4.CutoutShape
import model.ShapeStyle
import segment.ImageExporter
import util.AppUtils
import util.CpuUtils

/**
 * Acts as the listener for solsaRexView (DetailView.CutoutViewListener), shapeView, the three seek
 * bars and both shape adapters, so every user action and view event lands in this one class. As a
 * CoroutineScope it hands out the MainScope below, so a bare launch runs on the main thread.
 */
class SolsaRexDialogFragment : DialogFragment(), DetailView.CutoutViewListener, View.OnClickListener,
    SeekBar.OnSeekBarChangeListener, ShapeGroupAdapter.Listener, ShapeAdapter.Listener,
    ShapeView.ShapeViewListener, CoroutineScope {
    /**
     * The editing view for modes 0, 1 and 3. It is assigned in onViewCreated, and refreshAiMask,
     * showBitmap and the click handlers all reach it directly, so none of them may run before the
     * view exists.
     */
    lateinit var solsaRexView: MySolsaRexView
    private lateinit var shapeView: ShapeView
    private lateinit var cutoutLayout: RelativeLayout
    private lateinit var shapeLayout: LinearLayout
    private lateinit var shapeRecycler: RecyclerView
    /**
     * Lists every shape from allShapes. It is created in onViewCreated and dereferenced with !! in
     * showBitmap and on a shape-mode tap.
     */
    private var shapeAdapter: ShapeGroupAdapter? = null
    /**
     * Lists the shape group titles. Its selected position follows shapeTitlePosition when a saved
     * result is restored.
     */
    internal var titleAdapter: ShapeAdapter? = null
    private lateinit var titleRecycler: RecyclerView
    private lateinit var lastImage: AppCompatImageView
    private lateinit var nextImage: AppCompatImageView
    private lateinit var resetImage: AppCompatImageView
    private lateinit var paintSeekBar: AppCompatSeekBar
    private lateinit var paintSizeText: AppCompatTextView
    private lateinit var bgSwitchImage: AppCompatImageView
    private lateinit var offsetSeekBar: AppCompatSeekBar
    private lateinit var offsetValueText: AppCompatTextView
    private lateinit var offsetMoreImage: AppCompatImageView
    private lateinit var offsetSizeText: AppCompatTextView
    /**
     * Delivers refreshAiMask and failure messages on the main thread. onDestroy sets it to null,
     * after which results from loadAiBitmap no longer trigger a refresh.
     */
    internal var uiHandler: MainHandler? = null
    private lateinit var loadingView: LottieAnimationView
    /**
     * Set to true when the OK button starts a save. Every save-result listener checks it before
     * forwarding anything to callback.
     */
    public var saving: Boolean = false

    private lateinit var aiImage: AppCompatImageView
    /**
     * Whether AI masking is on. It decides aiImage's selected state in showBitmap and is switched
     * off by reset, by a failed AI run and by a mask too small to use.
     */
    public var aiEnabled: Boolean = true

    private lateinit var cutoutBgView: SolsaRexBgView

    @JvmField
    var callback : CutoutCallback?= null
    /**
     * Output of portraitSeg.process. It stays null until loadAiBitmap finishes, and onAiFailed
     * sets it back to null.
     */
    var aiBitmap: Bitmap? = null
    var originalBitmap: Bitmap? = null
    @JvmField
    var cutoutParameter: CutoutResult? = null
    @JvmField
    var imageUri: Uri? =null
    @JvmField
    var imagePath: String? =null
    /**
     * Passed to getCutoutParameter with imagePath and imageUri when a result is built.
     */
    var isUri: Boolean =false
    var saveType: Int =0
    var saveName: String? =null
    private var exitDialog: ConfirmDialog? = null

    internal var screenWidth = 0
    /**
     * When true, a finished load or save dismisses the dialog, as long as the activity is still
     * alive.
     */
    var dismissOnFinish = true
    /**
     * When true, neither onStart nor onViewCreated changes the window or the bar colours.
     */
    var styleFlag = false
    var changeBarColor = false
    var defaultWhite = false
    /**
     * Set by the first AI tap. Later taps reuse the cached aiBitmap instead of running
     * segmentation again.
     */
    var aiRequested = false
    /**
     * Makes the cutoutParameter restore in showBitmap happen only on the first call. Later calls
     * only swap bitmaps.
     */
    var needsReload = true
    /**
     * Created in onViewCreated only when canUseAi is true. While it is null, loadAiBitmap yields a
     * null mask, which refreshAiMask treats as no usable subject.
     */
    var portraitSeg: ImageExporter? = null

    /**
     * Main-thread scope returned through coroutineContext. loadData is launched in it.
     */
    private val scope = MainScope()
    private val logTag = "AiCutout2DialogFragment"

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    /**
     * Current editing mode, as handled by updateOperateMode: 0 smear shut, 1 smear, 2 shape, 3
     * rubber. Arguments or a restored result can replace the default 1.
     */
    @JvmField
    var operateMode: Int = 1

    /**
     * Brush size, always seek bar progress plus one. For example, progress 24 gives the default of
     * 25.
     */
    var paintSize = 25.0f
    /**
     * Six rows of shape icon resources, in the same order as the six titles in titleStringIds.
     */
    var shapeIconIds = arrayOf(
            intArrayOf(R.drawable.ic_shape_base_01, R.drawable.ic_shape_base_02, R.drawable.ic_shape_base_03,
                    R.drawable.ic_shape_base_04, R.drawable.ic_shape_base_05, R.drawable.ic_shape_base_06,
                    R.drawable.ic_shape_base_07, R.drawable.ic_shape_base_08, R.drawable.ic_shape_base_09,
                    R.drawable.ic_shape_base_10, R.drawable.ic_shape_base_11, R.drawable.ic_shape_base_12,
                    R.drawable.ic_shape_base_13, R.drawable.ic_shape_base_14, R.drawable.ic_shape_base_15,
                    R.drawable.ic_shape_base_16),
            intArrayOf(R.drawable.ic_shape_animal_01, R.drawable.ic_shape_animal_02, R.drawable.ic_shape_animal_03,
                    R.drawable.ic_shape_animal_04, R.drawable.ic_shape_animal_05, R.drawable.ic_shape_animal_06,
                    R.drawable.ic_shape_animal_07, R.drawable.ic_shape_animal_08),
            intArrayOf(R.drawable.ic_shape_plant_01, R.drawable.ic_shape_plant_02, R.drawable.ic_shape_plant_03,
                    R.drawable.ic_shape_plant_04, R.drawable.ic_shape_plant_05, R.drawable.ic_shape_plant_06,
                    R.drawable.ic_shape_plant_07, R.drawable.ic_shape_plant_08, R.drawable.ic_shape_plant_09,
                    R.drawable.ic_shape_plant_10),
            intArrayOf(R.drawable.ic_shape_letter_01, R.drawable.ic_shape_letter_02, R.drawable.ic_shape_letter_03,
                    R.drawable.ic_shape_letter_04, R.drawable.ic_shape_letter_05, R.drawable.ic_shape_letter_06,
                    R.drawable.ic_shape_letter_07, R.drawable.ic_shape_letter_08, R.drawable.ic_shape_letter_09,
                    R.drawable.ic_shape_letter_10, R.drawable.ic_shape_letter_11, R.drawable.ic_shape_letter_12,
                    R.drawable.ic_shape_letter_13, R.drawable.ic_shape_letter_14, R.drawable.ic_shape_letter_15,
                    R.drawable.ic_shape_letter_16, R.drawable.ic_shape_letter_17, R.drawable.ic_shape_letter_18,
                    R.drawable.ic_shape_letter_19, R.drawable.ic_shape_letter_20, R.drawable.ic_shape_letter_21,
                    R.drawable.ic_shape_letter_22, R.drawable.ic_shape_letter_23, R.drawable.ic_shape_letter_24,
                    R.drawable.ic_shape_letter_25, R.drawable.ic_shape_letter_26, R.drawable.ic_shape_letter_27,
                    R.drawable.ic_shape_letter_28, R.drawable.ic_shape_letter_29, R.drawable.ic_shape_letter_30,
                    R.drawable.ic_shape_letter_31, R.drawable.ic_shape_letter_32, R.drawable.ic_shape_letter_33,
                    R.drawable.ic_shape_letter_34, R.drawable.ic_shape_letter_35, R.drawable.ic_shape_letter_36),
            intArrayOf(R.drawable.ic_shape_vehicle_01, R.drawable.ic_shape_vehicle_02, R.drawable.ic_shape_vehicle_03,
                    R.drawable.ic_shape_vehicle_04, R.drawable.ic_shape_vehicle_05, R.drawable.ic_shape_vehicle_06,
                    R.drawable.ic_shape_vehicle_07, R.drawable.ic_shape_vehicle_08, R.drawable.ic_shape_vehicle_09),
            intArrayOf(R.drawable.ic_shape_fruit_01, R.drawable.ic_shape_fruit_02, R.drawable.ic_shape_fruit_03,
                    R.drawable.ic_shape_fruit_04, R.drawable.ic_shape_fruit_05, R.drawable.ic_shape_fruit_06,
                    R.drawable.ic_shape_fruit_07, R.drawable.ic_shape_fruit_08, R.drawable.ic_shape_fruit_09,
                    R.drawable.ic_shape_fruit_10))
    val titleStringIds = intArrayOf(R.string.cutout_shape_title_base, R.string.cutout_shape_title_animal, R.string.cutout_shape_title_plant,
            R.string.cutout_shape_title_letter, R.string.cutout_shape_title_vehicle, R.string.cutout_shape_title_fruit)
    /**
     * Each group's startIndex points into allShapes. onTitleClick uses it to pick a shape and a
     * scroll target.
     */
    internal var shapeGroups: ArrayList<CutoutGroup> = ArrayList()
    /**
     * The flat shape list behind shapeAdapter. shapePosition indexes it, and onShapeClick reads
     * the path of the tapped entry.
     */
    internal var allShapes: ArrayList<CutoutShape> = ArrayList()
    /**
     * Index of the chosen shape in allShapes. It is saved to solsaRexView and restored from
     * cutoutParameter.
     */
    private var shapePosition = 0
    internal var shapeTitlePosition = 0

    private lateinit var radioGroup: LinearLayout
    private lateinit var degreeLayout: LinearLayout
    private lateinit var degreeSizeText: AppCompatTextView
    lateinit var degreeSeekBar: AppCompatSeekBar
    private lateinit var degreeValueText: AppCompatTextView
    private lateinit var degreeMoreImage: AppCompatImageView
    private lateinit var offsetLayout: LinearLayout
    private lateinit var aiOperateLayout: LinearLayout
    private lateinit var shapeRadio: AppCompatRadioButton
    lateinit var smearRadio: AppCompatRadioButton
    private lateinit var rubberRadio: AppCompatRadioButton

    /**
     * Device grade computed in onViewCreated from RAM and CPU frequency tiers.
     */
    internal var cpuTier = 0

    /**
     * When false, onViewCreated creates no portraitSeg and forces aiEnabled off.
     */
    var canUseAi = true

    /**
     * Undo/redo state code returned by solsaRexView.undo and redo or passed to onOperateChanged.
     * updateStepButtons maps it to button states, and it starts at 3, meaning neither is enabled.
     */
    var lastOperateCount = 3
    private lateinit var lastValueText: AppCompatTextView
    private lateinit var nextValueText: AppCompatTextView
    private lateinit var stepValueLayout: LinearLayoutCompat
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. It tells onProgressChanged
     * whether to update just the dragged bar or resynchronise all three.
     */
    var tracking = false
    /**
     * Chooses whether the offset or the degree panel is shown in modes 1 and 3. Tapping either
     * size label flips it.
     */
    var offsetMode = true
    /**
     * Time the latest AI run or save started. If aiReady is still false more than 20 000 ms later,
     * the OK and AI buttons call onAiFailed before they go on.
     */
    var lastAiTime =0L
    var showAiButton = true
    internal var exifImageHeight = 0
    /**
     * 1 when the AI mask covers enough of the image, otherwise 0. It is set only by refreshAiMask
     * and read when the AI button reuses a cached mask.
     */
    private var hasAiMask = 0
    private var hideShape =false

    private lateinit var okButton: AppCompatImageButton
    private lateinit var cancelButton: AppCompatImageButton
    private lateinit var helpImage: AppCompatImageView

    private lateinit var adjustLayout: LinearLayout
    private lateinit var bottomView: View

    private lateinit var smearShutRadio: AppCompatRadioButton
    var exifImageWidth = 0

    /**
     * Logs any exception that escapes loadData so the failure does not propagate out of the
     * launch.
     */
    @SuppressLint("LongLogTag")
    private val exceptionHandler = CoroutineExceptionHandler { _, e ->
        Log.e(logTag, "exceptionHandler " + e.message)
    }

    /**
     * Every method except onDismiss is called only while saving is true.
     */
    interface CutoutCallback {
        /**
         * Called from onDestroyView every time the fragment's view is torn down.
         */
        fun onDismiss()

        /**
         * Receives the result built in onCutoutFinished once the view has finished producing the
         * cutout.
         */
        fun onCutoutLoaded(cutoutResult: CutoutResult?)

        /**
         * 保存图片回调
         */
        fun onCutoutSuccess(bitmap: Bitmap?, path: String?, cutoutResult: CutoutResult?)

        /**
         * Receives a shape-mode save, with the style attached and isShape set to true.
         */
        fun onCutoutSave(bitmap: Bitmap?, path: String?, cutoutResult: CutoutResult?)

        /**
         * Raised from onImageSaved and given no arguments.
         */
        fun onCutoutCancel()
    }

    companion object {
        const val DEFAULT_MODE = 0
    }

    /**
     * Bound to the main looper, and holds the fragment only through a WeakReference, so a message
     * still queued does not keep a destroyed fragment alive.
     */
    class MainHandler(fragment: SolsaRexDialogFragment) : Handler(Looper.getMainLooper()) {
        private val fragmentRef = WeakReference(fragment)

        companion object {
            // The two message codes: one for a finished AI run and one for the delayed or reported
            // AI failure.
            const val REFRESH_AI_MASK_MSG = 1
            const val AI_TASK_FAILED_MSG = 2

            // 根据ai结果的透明区域计算主体范围，范围足够大时才使用ai抠图
            internal fun refreshAiMask(dialog: SolsaRexDialogFragment) {
                // Runs on the main thread, because handleMessage calls it. It reads aiBitmap,
                // writes hasAiMask and the dialog's widgets, and always ends by calling
                // showBitmap.
                dialog.solsaRexView.let {
                    val rect = RectF()
                    dialog.aiBitmap?.let { aiBitmap ->
                        var top: Int = aiBitmap.height
                        var left: Int = aiBitmap.width
                        var right = 0
                        var bottom = 0
                        // Samples every 16th pixel in both directions, starting at 16 so the
                        // samples 16 above and 16 to the left always lie inside the bitmap. A
                        // 1024×768 mask gives 63×47 samples.
                        for (i in 16 until aiBitmap.width step 16) {
                            for (j in 16 until aiBitmap.height step 16) {
                                val pixel: Int = aiBitmap.getPixel(i, j)
                                val abovePixel: Int = aiBitmap.getPixel(i, j - 16)
                                val leftPixel: Int = aiBitmap.getPixel(i - 16, j)

                                // Each sample is classed only by whether its alpha is exactly 0.
                                // Partly transparent pixels count as subject.
                                val current: Boolean = Color.alpha(pixel) == 0
                                val previousTop: Boolean = Color.alpha(abovePixel) == 0
                                val previousLeft: Boolean = Color.alpha(leftPixel) == 0
                                // A transparent sample directly above an opaque one marks a top
                                // edge. top takes the smallest such row.
                                if (previousTop && !current && j <= top) {
                                    top = j
                                } else {
                                    // Otherwise: an opaque sample with a transparent left
                                    // neighbour sets left to the smallest such column, and a
                                    // transparent sample with an opaque left neighbour sets right
                                    // to the largest such column. Either case skips the bottom
                                    // check for that sample.
                                    if (previousTop || !current || j < bottom) {
                                        if (!current && previousLeft && i <= left) {
                                            left = i
                                            continue
                                        }
                                        if (current && !previousLeft && i >= right) {
                                            right = i
                                            continue
                                        }
                                        if (previousTop || current || j <= bottom) {
                                            continue
                                        }
                                    }
                                    // Reached when the sample above is opaque and the row is at or
                                    // beyond the current bottom, so bottom follows the lowest row
                                    // reached below opaque content.
                                    bottom = j
                                }
                            }
                        }
                        // If no right or bottom edge was found, rect stays empty and the size test
                        // below fails.
                        if (right != 0 && bottom != 0) {
                            rect.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
                        }
                    }
                    // The subject must be wider than 1/8 of the mask's width and taller than 1/8
                    // of its height. For a 1024×1024 mask both limits are 128, so a 300×500 box
                    // gives 1, while 100×500 gives 0.
                    dialog.hasAiMask = if (dialog.aiBitmap != null && rect.width() > dialog.aiBitmap!!.width / 8
                            && rect.height() > dialog.aiBitmap!!.height / 8
                    ) {
                        1
                    } else {
                        0
                    }
                    it.setAiBitmap(dialog.aiBitmap)
                    val parameter = dialog.cutoutParameter
                    // A result restored with isReset leaves AI as it was and only clears the reset
                    // highlight. A usable mask turns AI on and renders a cutout at once, and an
                    // unusable one switches AI off.
                    if (parameter != null && parameter.isReset) {
                        dialog.resetImage.isSelected = false
                    } else if (dialog.hasAiMask > 0) {
                        dialog.aiEnabled = true
                        dialog.resetImage.isSelected = true
                        it.setSave(false)

                        // Starts a render only if none is running, so repeated refreshes do not
                        // stack save tasks. setSave(false) beforehand marks the render as not a
                        // user save.
                        if (it.saveTaskCount == 0) {
                            it.SaveTask().execute()
                        }

                    } else {
                        it.setUseAi(false)
                        dialog.aiEnabled = false
                    }
                }

                // Runs on every path, including a null mask, so the loading view is hidden and
                // aiReady is restored.
                dialog.showBitmap(dialog.originalBitmap)
            }
        }

        /**
         * A message that arrives after the fragment has been collected is dropped without effect.
         */
        override fun handleMessage(msg: Message) {
            fragmentRef.get()?.let {
                //当加载完成是需要对完成是的界面进行展示
                when (msg.what) {
                    REFRESH_AI_MASK_MSG -> {
                        refreshAiMask(it)
                    }
                    AI_TASK_FAILED_MSG -> {
                        it.onAiFailed()
                    }
                    else -> {
                    }
                }
            }
        }

    }

    /**
     * Called whenever a new bitmap or mask has to be shown. It also reloads the shape list, hides
     * the loading view and sets aiReady back to true.
     */
    fun showBitmap(bitmap: Bitmap?) {
        // Refreshes shapeAdapter with all of allShapes each time.
        val titles = allShapes
        if (titles != null) {
            // Throws if shapeAdapter is still null, so this must run after onViewCreated has created it.
            val adapter = shapeAdapter!!
            adapter.data.clear()
            adapter.data.addAll(titles)
            adapter.notifyDataSetChanged()
        }
        // Both views receive the same bitmap so the user can switch between brush modes and shape
        // mode without reloading.
        solsaRexView.setBitmap(bitmap)
        shapeView.setBitmap(bitmap)
        loadingView.visibility = View.GONE
        aiImage.isSelected = aiEnabled
        // The first call restores cutoutParameter: background, mode, shape positions, reset state
        // and, for shape mode, the full shapeView geometry. needsReload then stops this from
        // repeating.
        if (needsReload) {
            solsaRexView.setCutoutParameter(cutoutParameter)
            if (cutoutParameter != null) {
                val bgBitmap: Bitmap
                // whiteBackground true means the white image and an unselected switch. The
                // selected switch stands for the dark image, the same convention used by the bg
                // switch click.
                if (cutoutParameter!!.whiteBackground) {
                    bgSwitchImage.isSelected = false
                    bgBitmap = BitmapFactory.decodeResource(resources, R.drawable.cutout_bg_white)
                } else {
                    bgSwitchImage.isSelected = true
                    bgBitmap = BitmapFactory.decodeResource(resources, R.drawable.img_cutout_black)
                }
                cutoutBgView.setCutoutBackgroundBitmap(bgBitmap)
                // Mode and shape indexes are taken from the saved result, replacing whatever the
                // arguments set.
                operateMode = cutoutParameter!!.operateMode
                shapePosition = cutoutParameter!!.shapePosition
                shapeTitlePosition = cutoutParameter!!.shapeTitlePosition
                val pathList = cutoutParameter!!.pathList
                // A saved result that used AI or holds any paths enables reset.
                if (cutoutParameter!!.useAi || pathList.size > 0) {
                    resetImage.isSelected = true
                }
                // The seek bar value is negated before conversion by AppUtils.dpToPx, so a larger
                // progress moves the offset the other way.
                val offset = -offsetSeekBar.progress
                solsaRexView.setOffset(AppUtils.dpToPx(activity, offset.toFloat()).toFloat())
                // Shape mode hides the brush panel and the background switch, and shows shapeView
                // in place of solsaRexView.
                if (operateMode == 2) {
                    aiOperateLayout.visibility = View.INVISIBLE
                    shapeLayout.visibility = View.VISIBLE
                    bgSwitchImage.visibility = View.GONE
                    solsaRexView.setOperateMode(operateMode)
                    val groups = shapeGroups
                    // Geometry is restored only when the saved title index is inside shapeGroups
                    // and a style was saved. Otherwise shapeView keeps its defaults.
                    if (groups != null && shapeTitlePosition < groups.size) {
                        val shapeStyle: ShapeStyle? = cutoutParameter!!.shapeStyle
                        if (shapeStyle != null) {
                            // Copies every position, scale and corner value from the ShapeStyle so
                            // shapeView redraws the shape exactly where it was saved.
                            shapeView.offsetX = shapeStyle.offsetX
                            shapeView.offsetY = shapeStyle.offsetY
                            shapeView.degree = shapeStyle.degree
                            shapeView.centerX = shapeStyle.centerX
                            shapeView.centerY = shapeStyle.centerY
                            shapeView.shapeHeight = shapeStyle.shapeHeight
                            shapeView.shapeWidth = shapeStyle.shapeWidth
                            shapeView.shapeScaleY = shapeStyle.scaleY
                            shapeView.shapeScaleX = shapeStyle.scaleX
                            shapeView.touchX = shapeStyle.touchX
                            shapeView.touchY = shapeStyle.touchY
                            shapeView.startX = shapeStyle.startX
                            shapeView.startY = shapeStyle.startY
                            shapeView.leftTopX = shapeStyle.leftTopX
                            shapeView.leftTopY = shapeStyle.leftTopY
                            shapeView.rightBottomX = shapeStyle.rightBottomX
                            shapeView.rightBottomY = shapeStyle.rightBottomY
                            shapeView.leftBottomX = shapeStyle.leftBottomX
                            shapeView.leftBottomY = shapeStyle.leftBottomY
                            shapeView.rightTopX = shapeStyle.rightTopX
                            shapeView.rightTopY = shapeStyle.rightTopY
                            shapeView.scale = shapeStyle.scale
                            shapeView.lastX = shapeStyle.lastX
                            shapeView.lastY = shapeStyle.lastY
                            shapeView.invalidate()
                        }
                    }
                    // Moves the list highlight from the old to the restored shape and redraws both
                    // rows.
                    val adapter = shapeAdapter!!
                    adapter.lastSelectedPosition = adapter.selectedPosition
                    adapter.selectedPosition = shapePosition
                    adapter.notifyItemChanged(adapter.lastSelectedPosition)
                    adapter.notifyItemChanged(adapter.selectedPosition)
                    titleAdapter!!.setSelectedPosition(shapeTitlePosition)
                    shapeRecycler.smoothScrollToPosition(shapePosition)
                    // Other modes need only the radio and panel states.
                    updateOperateMode(operateMode)
                    shapeView.visibility = View.VISIBLE
                    solsaRexView.visibility = View.GONE
                } else {
                    updateOperateMode(operateMode)
                }
            }
            // Cleared even when cutoutParameter is null, so later calls never restore anything.
            needsReload = false
        }
        aiReady = true

    }


    ////////////////////////////////////////////////  ai 抠图相关 //////////////////////////////////////////
    internal var aiReady = true
    internal var scrolledForward = true

    /**
     * Shared failure path for the 30-second timeout message, the 20-second checks in onClick and
     * segmentation errors reported by message. It drops any mask, switches AI off, re-shows the
     * original image and shows a toast.
     */
    internal fun onAiFailed() {
        aiReady = true
        aiBitmap = null
        solsaRexView.setAiBitmap(null)
        showBitmap(originalBitmap)
        solsaRexView.setUseAi(false)
        Toast.makeText(requireActivity(), R.string.cutout_ai_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Precondition: originalBitmap is non-null. The AI button checks this before calling. aiReady
     * stays false, which blocks most controls, until refreshAiMask or onAiFailed sets it back.
     */
    internal fun loadAiBitmap() {
        aiReady = false
        lastAiTime = System.currentTimeMillis()
        lifecycle.coroutineScope.launch(Dispatchers.Default) {
            // Segmentation runs on Dispatchers.Default to keep the UI thread free. A null
            // portraitSeg yields a null bitmap instead of a call.
            val bitmap = portraitSeg?.process(originalBitmap!!)
            withContext(Dispatchers.Main) {
                aiBitmap = bitmap
                // If onDestroy has already cleared uiHandler, the result is stored but no refresh
                // happens.
                uiHandler?.sendEmptyMessage(MainHandler.REFRESH_AI_MASK_MSG)
            }
        }
    }

    /**
     * Sizes the window only when styleFlag is false. In either branch it removes the dim and the
     * decor padding and uses a transparent background so the layout fills the window.
     */
    override fun onStart() {
        super.onStart()
        if (!styleFlag) {
            val window: Window? = dialog!!.window
            window?.let {
                it.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                it.decorView.setPadding(0, 0, 0, 0)
                // Full-screen mode: the window matches its parent, the layout extends under the
                // system bars, and both bars take the cutout bar colour.
                if (changeBarColor) {
                    it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    val params: WindowManager.LayoutParams = it.attributes
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    params.gravity = Gravity.BOTTOM
                    params.windowAnimations = android.R.style.Animation_InputMethod
                    it.attributes = params
                    dialog!!.window!!.apply {
                        decorView.systemUiVisibility =
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        navigationBarColor = ContextCompat.getColor(requireContext(), R.color.cutout2_bar_navigation_color)
                        statusBarColor = ContextCompat.getColor(requireContext(), R.color.cutout2_bar_navigation_color)
                    }
                } else {
                    // Otherwise the window is sized to the display's pixel width and height read
                    // from DisplayMetrics.
                    it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    val params: WindowManager.LayoutParams = it.attributes
                    val dm = DisplayMetrics()
                    val width: Int
                    val height: Int
                    it.windowManager.defaultDisplay.getMetrics(dm)
                    width = dm.widthPixels
                    height = dm.heightPixels
                    params.width = width
                    params.height = height
                    params.gravity = Gravity.BOTTOM
                    params.windowAnimations = android.R.style.Animation_InputMethod
                    it.attributes = params
                }
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_new_two_cutout_fragment, container, false)
    }

    /**
     * Uses the DialogTransparent style instead of the default dialog theme.
     */
    override fun onCreateDialog(bundle: Bundle?): Dialog {
        return Dialog(this.requireContext(), R.style.DialogTransparent)
    }
    /**
     * Any zoom other than 1.0 highlights reset.
     */
    override fun onScaleChanged(scale: Float) {
        if(scale!=1.0f){
            if(!resetImage.isSelected){
                resetImage.isSelected = true
            }
        }
    }
    /**
     * Precondition: index lies within allShapes. It stores both positions in solsaRexView so they
     * go into the saved CutoutResult, and gives shapeView the path to draw.
     */
    override fun onShapeClick(index: Int) {
        shapePosition = index
        if (allShapes != null) {
            solsaRexView.setShapeTitlePosition(shapeTitlePosition)
            solsaRexView.setShapePosition(shapePosition)
            shapeView.setShapePath(allShapes!![index].path)
        }
    }
    /**
     * Raised by the view after a drawing step. state becomes the undo/redo code, and lastSize and
     * nextSize are the step counts shown beside the buttons.
     */
    override fun onOperateChanged(state: Int, lastSize: Int, nextSize: Int) {
        lastOperateCount = state
        resetImage.isSelected = true
        updateStepValue(lastSize, nextSize)
        updateStepButtons()
    }
    /**
     * Clears the list highlight by setting the selection to RecyclerView.NO_POSITION and redrawing
     * the previous row.
     */
    override fun onShapeCleared() {
        val adapter = shapeAdapter
        if (adapter != null) {
            adapter.lastSelectedPosition = adapter.selectedPosition
            adapter.selectedPosition = RecyclerView.NO_POSITION
            adapter.notifyItemChanged(adapter.lastSelectedPosition)
            adapter.notifyItemChanged(adapter.selectedPosition)
        }
    }
    /**
     * Only shapeTitlePosition, shapePosition and the scroll position change here. The drawn shape
     * stays as it is until a shape is tapped.
     */
    override fun onTitleClick(titlePosition: Int) {
        var isUp = false
        if (titlePosition < shapeTitlePosition) {
            isUp = true
        }
        this@SolsaRexDialogFragment.shapeTitlePosition = titlePosition
        this@SolsaRexDialogFragment.shapePosition = shapeGroups[titlePosition].startIndex
        if (allShapes != null) {
            val groupStart = shapeGroups!![titlePosition].startIndex
            // Scrolling back targets the group's first item. Scrolling forward targets five items
            // past it, so the list travels further in that direction: a group starting at 16
            // scrolls to 21.
            if (isUp) {
                shapeRecycler.smoothScrollToPosition(groupStart)
            } else {
                shapeRecycler.smoothScrollToPosition(groupStart + 5)
            }
        }
    }
    /**
     * saved tells whether the finished load ended in a saved result. Only then may the dialog
     * close, and only while the activity is neither finishing nor destroyed.
     */
    override fun onLoadingDone(saved: Boolean) {
        loadingView.visibility = View.GONE
        aiReady = true
        if (saved && activity != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
            if (dismissOnFinish) {
                dismiss()
            }
        }
    }
    /**
     * Same as onLoadingDone without the saved check, so any finished save closes the dialog when
     * dismissOnFinish is set.
     */
    override fun onSaveFinished() {
        loadingView.visibility = View.GONE
        aiReady = true
        if (activity != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
            if (dismissOnFinish) {
                dismiss()
            }
        }
    }

    /**
     * Builds the CutoutResult from the view's current state. The last argument is true when the
     * white background is shown, because a selected switch means the dark one.
     */
    override fun onCutoutSaved(bitmap: Bitmap?, path: String?) {
        if (saving) {
            val cb = callback
            if (cb != null) {
                cb.onCutoutSuccess(bitmap, path, solsaRexView.getCutoutParameter(imagePath, imageUri, isUri, !bgSwitchImage.isSelected))
            }
        }
    }

    /**
     * Forwards the view's finished cutout as a CutoutResult through onCutoutLoaded. The bitmaps
     * themselves are not passed on.
     */
    override fun onCutoutFinished(original: Bitmap?, cutout: Bitmap?) {
        if (saving) {
            val cb = callback
            if (cb != null) {
                cb.onCutoutLoaded(solsaRexView.getCutoutParameter(imagePath, imageUri, isUri, !bgSwitchImage.isSelected))
            }
        }
    }

    /**
     * Only onCutoutCancel reaches the callback here, and it receives nothing.
     */
    override fun onImageSaved(bitmap: Bitmap?, path: String?) {
        if (saving) {
            val cb = callback
            if (cb != null) {
                solsaRexView.getCutoutParameter(imagePath, imageUri, isUri, !bgSwitchImage.isSelected)
                cb.onCutoutCancel()
            }
        }
    }

    /**
     * Unlike the brush paths, the result carries the shape's ShapeStyle and isShape = true, which
     * showBitmap needs in order to restore shape mode.
     */
    override fun onShapeSaved(bitmap: Bitmap?, path: String?, shapeStyle: ShapeStyle?) {
        if (saving && callback != null) {
            val result = solsaRexView.getCutoutParameter(imagePath, imageUri, isUri, !bgSwitchImage.isSelected)
            result.shapeStyle = shapeStyle
            result.isShape = true
            callback!!.onCutoutSave(bitmap, path, result)
        }
    }

    /**
     * Removing every pending message also drops the delayed 30-second failure. Clearing uiHandler
     * stops a late AI result from posting.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (uiHandler != null) {
            uiHandler!!.removeCallbacksAndMessages(null)
            uiHandler = null
        }
    }

    /**
     * Releases the native segmentation handle only if portraitSeg and its handle exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        callback?.onDismiss()
        val seg = portraitSeg
        if (seg != null && seg.handle != null) {
            GrapherNativeBridge.releasePortraitSeg(seg.handle!!)
        }
    }

    /**
     * Brings radios, colours and panels in line with the mode number. Values other than 0 to 3
     * change nothing.
     */
    private fun updateOperateMode(mode: Int) {
        // Mode 0 disables both size labels and hides the adjust panel while leaving the offset and
        // degree rows visible.
        if (mode == 0) {
            smearShutRadio.isSelected = true
            rubberRadio.isSelected = false
            smearRadio.isSelected = false
            shapeRadio.isSelected = false
            aiImage.visibility = View.VISIBLE
            lastImage.visibility = View.VISIBLE
            nextImage.visibility = View.VISIBLE
            resetImage.visibility = View.VISIBLE
            stepValueLayout.visibility = View.VISIBLE
            degreeSizeText.isEnabled = false
            offsetSizeText.isEnabled = false
            degreeMoreImage.visibility = View.GONE
            offsetMoreImage.visibility = View.GONE
            adjustLayout.visibility = View.GONE
            offsetLayout.visibility = View.VISIBLE
            degreeLayout.visibility = View.VISIBLE
            smearShutRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.ai_theme_color))
            smearRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.cutout_bottom_text_color))
            shapeRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.cutout_bottom_text_color))
            rubberRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.cutout_bottom_text_color))
        } else if (mode == 1) {
            smearShutRadio.isSelected = false
            rubberRadio.isSelected = false
            // Mode 1 shows the adjust panel with offset or degree according to offsetMode.
            smearRadio.isSelected = true
            shapeRadio.isSelected = false
            aiImage.visibility = View.VISIBLE
            lastImage.visibility = View.VISIBLE
            nextImage.visibility = View.VISIBLE
            resetImage.visibility = View.VISIBLE
            stepValueLayout.visibility = View.VISIBLE
            degreeSizeText.isEnabled = true
            offsetSizeText.isEnabled = true
            degreeMoreImage.visibility = View.VISIBLE
            offsetMoreImage.visibility = View.VISIBLE
            adjustLayout.visibility = View.VISIBLE
            if (offsetMode) {
                offsetLayout.visibility = View.VISIBLE
                degreeLayout.visibility = View.GONE
            } else {
                offsetLayout.visibility = View.GONE
                degreeLayout.visibility = View.VISIBLE
            }
            smearShutRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.cutout_bottom_text_color))
            smearRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.ai_theme_color))
            shapeRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.cutout_bottom_text_color))
            rubberRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.cutout_bottom_text_color))
        } else if (mode == 2) {
            // Mode 2 hides the undo, redo and AI controls. resetImage and the step counts become
            // INVISIBLE rather than GONE, which keeps their space in the layout.
            smearShutRadio.isSelected = false
            rubberRadio.isSelected = false
            smearRadio.isSelected = false
            shapeRadio.isSelected = true
            aiImage.visibility = View.GONE
            lastImage.visibility = View.GONE
            nextImage.visibility = View.GONE
            resetImage.visibility = View.INVISIBLE
            degreeLayout.visibility = View.GONE
            stepValueLayout.visibility = View.INVISIBLE

            smearShutRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.cutout_bottom_text_color))
            smearRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.cutout_bottom_text_color))
            shapeRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.ai_theme_color))
            rubberRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.cutout_bottom_text_color))
        } else if (mode == 3) {
            // Mode 3 shows the same controls as mode 1 but highlights rubber.
            smearShutRadio.isSelected = false
            rubberRadio.isSelected = true
            smearRadio.isSelected = false
            shapeRadio.isSelected = false
            aiImage.visibility = View.VISIBLE
            lastImage.visibility = View.VISIBLE
            nextImage.visibility = View.VISIBLE
            resetImage.visibility = View.VISIBLE
            stepValueLayout.visibility = View.VISIBLE
            degreeSizeText.isEnabled = true
            offsetSizeText.isEnabled = true
            degreeMoreImage.visibility = View.VISIBLE
            offsetMoreImage.visibility = View.VISIBLE
            adjustLayout.visibility = View.VISIBLE
            if (offsetMode) {
                offsetLayout.visibility = View.VISIBLE
                degreeLayout.visibility = View.GONE
            } else {
                offsetLayout.visibility = View.GONE
                degreeLayout.visibility = View.VISIBLE
            }
            smearShutRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.cutout_bottom_text_color))
            smearRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.cutout_bottom_text_color))
            shapeRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.cutout_bottom_text_color))
            rubberRadio.setTextColor(ContextCompat.getColor(activity!!, R.color.ai_theme_color))
        }
    }

    // 根据上一步/下一步的状态设置按钮是否可用
    private fun updateStepButtons() {
        // Codes: 1 enables only redo, 2 only undo, 3 neither, and any other value both.
        when (lastOperateCount) {
            1 -> {
                nextImage.isEnabled = true
                lastImage.isEnabled = false
            }
            2 -> {
                nextImage.isEnabled = false
                lastImage.isEnabled = true
            }
            3 -> {
                lastImage.isEnabled = false
                nextImage.isEnabled = false
            }
            else -> {
                lastImage.isEnabled = true
                nextImage.isEnabled = true
            }
        }
    }

    /**
     * The new ConfirmDialog is kept in exitDialog so a later back press or cancel can see whether
     * it is still showing.
     */
    private fun showExitDialog() {
        // When a dialog already exists, this returns if activity is null or that dialog is still
        // showing. A second confirm dialog is never stacked on a visible one.
        if ((activity == null || exitDialog == null || exitDialog!!.isShowing) && exitDialog != null) {
            return
        }
        val confirmDialog = ConfirmDialog(activity!!)
        exitDialog = confirmDialog
        // Confirming first dismisses the confirm dialog, then calls dismiss().
        confirmDialog.listener = {
            confirmDialog.dismiss()
            dismiss()
        }
        confirmDialog.show()
    }

    /**
     * A count of zero shows blank text instead of "0". For example, 3 and 0 show "3" and nothing.
     */
    private fun updateStepValue(lastSize: Int, nextSize: Int) {
        if (lastSize == 0) {
            lastValueText.text = ""
        } else {
            lastValueText.text = lastSize.toString()
        }
        if (nextSize == 0) {
            nextValueText.text = ""
        } else {
            nextValueText.text = nextSize.toString()
        }
    }

    /**
     * view must not be null. Most branches return early while solsaRexView has not loaded or
     * aiReady is false, so no input is taken during AI work or a save.
     */
    override fun onClick(view: View?) {
        val id = view!!.id
        // Cancel does nothing while AI work or a save is running.
        if (id == R.id.ai_cutout_cancel) {
            if (!aiReady) {
                return
            }
            showExitDialog()
        } else if (id == R.id.ai_cutout_ok) {
            // An AI run stuck for more than 20 000 ms is treated as failed. That sets aiReady back
            // to true, so the same tap can still go on to save.
            if (!aiReady && System.currentTimeMillis() - lastAiTime > 20000L) {
                onAiFailed()
            }
            if (solsaRexView.loaded && aiReady) {
                if (loadingView.visibility != View.VISIBLE) {
                    // 500毫秒内的重复点击不处理
                    val currentTimeMillis = System.currentTimeMillis()
                    // lastClickTime is updated even for rejected taps, so taps at 0, 300 and 700
                    // ms start only the first save: 300 and 400 ms are both under 500.
                    val allowed = currentTimeMillis - ClickRecord.lastClickTime >= 500
                    ClickRecord.lastClickTime = currentTimeMillis
                    if (allowed) {
                        // saving must be set before the task starts because every result listener
                        // checks it.
                        saving = true
                        loadingView.visibility = View.VISIBLE
                        solsaRexView.setSave(true)
                        // Shape mode saves from shapeView, every other mode from solsaRexView.
                        // Each task starts only if that view has none running.
                        if (operateMode == 2) {
                            if (shapeView.saveTaskCount == 0) {
                                shapeView.SaveTask().execute()
                            }
                        } else {
                            if (solsaRexView.saveTaskCount == 0) {
                                solsaRexView.SaveTask().execute()
                            }
                        }
                        // Blocks further input until onLoadingDone or onSaveFinished sets aiReady
                        // back to true.
                        aiReady = false
                        lastAiTime = System.currentTimeMillis()
                    }
                }
            }
        } else if (id == R.id.ai_cutout_help) {
            HelpDialog(activity!!).show()
        } else if (id == R.id.cutout_smear_shut) {
            // Smear shut mode disables the paint size bar, unlike the smear and rubber modes.
            if (!solsaRexView.loaded || !aiReady) {
                return
            }
            aiOperateLayout.visibility = View.VISIBLE
            shapeLayout.visibility = View.GONE
            operateMode = 0
            paintSeekBar.isEnabled = false
            solsaRexView.setDrawMode(true)
            solsaRexView.invalidate()
            solsaRexView.setOperateMode(operateMode)
            bgSwitchImage.visibility = View.VISIBLE
            shapeView.visibility = View.GONE
            solsaRexView.visibility = View.VISIBLE
            updateOperateMode(operateMode)
        } else if (id == R.id.cutout_smear) {
            if (!solsaRexView.loaded || !aiReady) {
                return
            }
            aiOperateLayout.visibility = View.VISIBLE
            // Switches to smear mode with the brush size bar enabled.
            operateMode = 1
            shapeLayout.visibility = View.GONE
            paintSeekBar.isEnabled = true
            solsaRexView.setDrawMode(true)
            solsaRexView.invalidate()
            solsaRexView.setOperateMode(operateMode)
            bgSwitchImage.visibility = View.VISIBLE
            shapeView.visibility = View.GONE
            solsaRexView.visibility = View.VISIBLE
            updateOperateMode(operateMode)
        } else if (id == R.id.cutout_rubber) {
            if (!solsaRexView.loaded || !aiReady) {
                return
            }
            aiOperateLayout.visibility = View.VISIBLE
            // Switches to rubber mode with the brush size bar enabled.
            operateMode = 3
            shapeLayout.visibility = View.GONE
            paintSeekBar.isEnabled = true
            solsaRexView.setDrawMode(true)
            solsaRexView.invalidate()
            bgSwitchImage.visibility = View.VISIBLE
            solsaRexView.setOperateMode(operateMode)
            shapeView.visibility = View.GONE
            solsaRexView.visibility = View.VISIBLE
            updateOperateMode(operateMode)
        } else if (id == R.id.cutout_shape) {
            if (!solsaRexView.loaded || !aiReady) {
                return
            }
            aiOperateLayout.visibility = View.INVISIBLE
            // Shows the shape panel and gives shapeView the current shape's path when both indexes
            // are in range.
            operateMode = 2
            shapeLayout.visibility = View.VISIBLE
            bgSwitchImage.visibility = View.GONE
            solsaRexView.setOperateMode(operateMode)
            val groups = shapeGroups
            if (groups != null && shapeTitlePosition < groups.size) {
                val shapes = allShapes
                if (shapes != null && shapePosition < shapes.size) {
                    shapeView.setShapePath(shapes[shapePosition].path)
                }
            }
            // Highlights the current shape in the list, as showBitmap does on restore.
            val adapter = shapeAdapter!!
            adapter.lastSelectedPosition = adapter.selectedPosition
            adapter.selectedPosition = shapePosition
            adapter.notifyItemChanged(adapter.lastSelectedPosition)
            adapter.notifyItemChanged(adapter.selectedPosition)
            updateOperateMode(operateMode)
            shapeView.visibility = View.VISIBLE
            // solsaRexView is made INVISIBLE here, while showBitmap uses GONE for the same switch.
            solsaRexView.visibility = View.INVISIBLE
        } else if (id == R.id.cutout_last) {
            if (!solsaRexView.loaded || !aiReady) {
                return
            }
            // undo returns the new state code, and the view's step counts update the labels.
            lastOperateCount = solsaRexView.undo()
            updateStepButtons()
            solsaRexView.setDrawMode(true)
            updateStepValue(solsaRexView.lastSize, solsaRexView.nextSize)
        } else if (id == R.id.cutout_next) {
            if (!solsaRexView.loaded || !aiReady) {
                return
            }
            // The redo counterpart of undo: it takes the new state code and refreshes the counts.
            lastOperateCount = solsaRexView.redo()
            updateStepButtons()
            updateStepValue(solsaRexView.lastSize, solsaRexView.nextSize)
            solsaRexView.setDrawMode(true)
            solsaRexView.invalidate()
        } else if (id == R.id.cutout_reset) {
            // Reset needs no loaded or aiReady check. It turns AI off, drops the step history and
            // clears both counts.
            resetImage.isSelected = false
            lastImage.isEnabled = false
            nextImage.isEnabled = false
            aiImage.isSelected = false
            solsaRexView.invalidate()
            solsaRexView.setDrawMode(true)
            aiEnabled = false
            solsaRexView.setUseAi(false)
            solsaRexView.clearStep()
            updateStepValue(0, 0)
        } else if (id == R.id.cutout_bg_switch) {
            val bgBitmap: Bitmap
            // Flips between the white and dark background images. Both the backdrop view and
            // solsaRexView receive the bitmap, and solsaRexView also learns whether it is white.
            if (bgSwitchImage.isSelected) {
                bgSwitchImage.isSelected = false
                bgBitmap = BitmapFactory.decodeResource(resources, R.drawable.cutout_bg_white)
            } else {
                bgSwitchImage.isSelected = true
                bgBitmap = BitmapFactory.decodeResource(resources, R.drawable.img_cutout_black)
            }
            cutoutBgView.setCutoutBackgroundBitmap(bgBitmap)
            solsaRexView.setCutoutBackground(bgBitmap, !bgSwitchImage.isSelected)
        } else if (id == R.id.ai_cutout) {
            // Same 20 000 ms stuck-AI check as the OK button.
            if (!aiReady && System.currentTimeMillis() - lastAiTime > 20000L) {
                onAiFailed()
            }
            // A second 500 ms guard through AppUtils.isClickAllowed, separate from ClickRecord.
            if (!solsaRexView.loaded || !aiReady || !AppUtils.isClickAllowed(500)) {
                return
            }
            // Flags the view that the AI state is changing before either branch runs.
            solsaRexView.setChangeAi(true)
            // Turning AI on: a cached mask from an earlier request is reused, and one that failed
            // the size test in refreshAiMask switches AI straight back off.
            if (!aiImage.isSelected) {
                aiEnabled = true
                aiImage.isSelected = true
                solsaRexView.setUseAi(true)
                resetImage.isSelected = true
                if (aiBitmap != null && aiRequested) {
                    if (hasAiMask > 0) {
                        solsaRexView.invalidate()
                    } else {
                        aiImage.isSelected = false
                        solsaRexView.setUseAi(false)
                        resetImage.isSelected = false
                    }
                } else {
                    // First request: the loading view stays up until refreshAiMask or onAiFailed
                    // calls showBitmap.
                    aiRequested = true
                    loadingView.visibility = View.VISIBLE
                    if (originalBitmap != null) {
                        loadAiBitmap()
                    }
                }
            } else {
                // Turning AI off only redraws. The cached mask is kept for reuse.
                aiEnabled = false
                solsaRexView.setUseAi(false)
                aiImage.isSelected = false
                solsaRexView.invalidate()
            }
            // Either direction clears the undo history, because earlier steps were drawn against
            // the other AI state.
            lastImage.isEnabled = false
            nextImage.isEnabled = false
            updateStepValue(0, 0)
            solsaRexView.clearStep()
        } else if (id == R.id.editor_cutout_offset_size) {
            // Tapping the offset label opens the degree panel and tapping the degree label opens
            // the offset panel, and offsetMode records which is shown.
            offsetMode = false
            degreeLayout.visibility = View.VISIBLE
            offsetLayout.visibility = View.GONE
        } else if (id == R.id.editor_cutout_degree_size) {
            offsetMode = true
            degreeLayout.visibility = View.GONE
            offsetLayout.visibility = View.VISIBLE
        }
    }

    /**
     * While a bar is being dragged, only that bar's value is applied and the preview point is
     * shown. Any other change resynchronises paint size, offset and gradient width from all three
     * bars at once.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (tracking) {
            val bar = seekBar!!
            if (bar.id == R.id.cutout_seekBar) {
                solsaRexView.setShowPoint(true)
                // For example, progress 0 gives size 1 and progress 24 gives 25.
                paintSize = progress + 1f
                solsaRexView.setPaintSize(paintSize)
                solsaRexView.invalidate()
                paintSizeText.text = paintSize.toInt().toString()
            } else if (bar.id == R.id.cutout_offset_seekBar) {
                solsaRexView.setShowPoint(true)
                // The offset is negated before conversion, so raising the bar moves the offset the
                // other way.
                val offset = -bar.progress
                solsaRexView.setOffset(AppUtils.dpToPx(activity, offset.toFloat()).toFloat())
                offsetValueText.text = "" + bar.progress
            } else if (bar.id == R.id.cutout_degree_seekBar) {
                // Below Android P the gradient width is progress/6, otherwise progress/3, in
                // integer division: progress 30 gives 5 or 10, and progress 2 gives 0 in both
                // cases.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    solsaRexView.setGradientWidth(progress / 6)
                } else {
                    solsaRexView.setGradientWidth(progress / 3)
                }
                degreeValueText.text = progress.toString()
            }
        } else {
            // Also reached for changes made without a drag, so the view always matches the current
            // bar values.
            paintSize = paintSeekBar.progress + 1f
            solsaRexView.setPaintSize(paintSize)
            paintSizeText.text = paintSize.toInt().toString()
            val offsetProgress = offsetSeekBar.progress
            solsaRexView.setOffset(-AppUtils.dpToPx(activity, offsetProgress.toFloat()).toFloat())
            offsetValueText.text = "" + offsetProgress
            val degreeProgress = degreeSeekBar.progress
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                solsaRexView.setGradientWidth(degreeProgress / 6)
            } else {
                solsaRexView.setGradientWidth(degreeProgress / 3)
            }
            degreeValueText.text = "" + degreeProgress
            solsaRexView.invalidate()
        }
    }

    /**
     * Switches onProgressChanged to the single-bar path.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        tracking = true
    }

    /**
     * Hides the preview point for the offset and paint bars and applies the final value once more.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        tracking = false
        val bar = seekBar!!
        if (bar.id == R.id.cutout_offset_seekBar && activity != null) {
            solsaRexView.setShowPoint(false)
            val offset = -bar.progress
            solsaRexView.setOffset(AppUtils.dpToPx(activity, offset.toFloat()).toFloat())
            offsetValueText.text = "" + bar.progress
        } else if (bar.id == R.id.cutout_seekBar) {
            solsaRexView.setShowPoint(false)
            solsaRexView.invalidate()
        } else if (bar.id == R.id.cutout_degree_seekBar) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                solsaRexView.setGradientWidth(bar.progress / 6)
            } else {
                solsaRexView.setGradientWidth(bar.progress / 3)
            }
            degreeValueText.text = bar.progress.toString()
        }
    }

    /**
     * Reads the arguments, binds views and listeners, rates the device, sets up both shape lists
     * and initial tool state, then posts the 30-second AI failure message and launches loadData.
     * The dismiss() calls for missing input or callback do not stop the setup that follows.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        arguments?.let {
            // Most keys default to the field's current value, so values set on the fragment before
            // it is shown remain when a key is missing.
            saveType = it.getInt("SaveType", 0)
            saveName = it.getString("SaveName", "")
            val uriString: String = it.getString("imageUri", "")
            isUri = it.getBoolean("isUri", false)
            operateMode = it.getInt("key_operate_mode", operateMode)
            aiEnabled = it.getBoolean("key_ai_state", aiEnabled)
            showAiButton = it.getBoolean("key_is_show_ai_button", true)
            hideShape = it.getBoolean("key_is_hide_shape", hideShape)
            styleFlag = it.getBoolean("key_style", styleFlag)
            dismissOnFinish = it.getBoolean("key_dismiss_cutout", dismissOnFinish)
            changeBarColor = it.getBoolean("key_change_bar_color", changeBarColor)
            defaultWhite = it.getBoolean("key_default_background_white", defaultWhite)

            // An empty string leaves imageUri and imagePath unchanged, which matters for the
            // missing-input check below.
            if (!TextUtils.isEmpty(uriString)) {
                imageUri = Uri.parse(uriString)
            }
            val path: String? = it.getString("imagePath")
            if (!TextUtils.isEmpty(path)) {
                imagePath = path
            }
            if (!styleFlag) {
                // The bar colours are set on activity's window when styleFlag is off.
                val window = activity!!.window
                window.statusBarColor = ContextCompat.getColor(activity!!, R.color.cutout2_bar_navigation_color)
                window.navigationBarColor = ContextCompat.getColor(activity!!, R.color.cutout2_bar_navigation_color)
            }
        }

        // With no URI, no path and no bitmap there is nothing to edit, so dismiss() is
        // called. Setup still continues below.
        if (imageUri == null && TextUtils.isEmpty(imagePath) && originalBitmap == null) {
            dismiss()
        }
        // Every lateinit view is assigned here. Any method that touches them must run after this
        // point.
        val mMainContent = view.findViewById<ConstraintLayout>(R.id.main_constrain)
        solsaRexView = view.findViewById(R.id.cutout)
        cancelButton = view.findViewById(R.id.ai_cutout_cancel)
        smearRadio = view.findViewById(R.id.cutout_smear)
        shapeRadio = view.findViewById(R.id.cutout_shape)
        rubberRadio = view.findViewById(R.id.cutout_rubber)
        helpImage = view.findViewById(R.id.ai_cutout_help)
        okButton = view.findViewById(R.id.ai_cutout_ok)
        cutoutBgView = view.findViewById(R.id.cutout_bg)
        paintSeekBar = view.findViewById(R.id.cutout_seekBar)
        lastImage = view.findViewById(R.id.cutout_last)
        nextImage = view.findViewById(R.id.cutout_next)
        shapeLayout = view.findViewById(R.id.rl_cutout_shape)
        shapeRecycler = view.findViewById(R.id.cutout_recycler)
        adjustLayout = view.findViewById(R.id.ll_cutout_adjust)
        loadingView = view.findViewById(R.id.cutout_loading)
        smearShutRadio = view.findViewById(R.id.cutout_smear_shut)
        resetImage = view.findViewById(R.id.cutout_reset)
        offsetLayout = view.findViewById(R.id.ll_cutout_offset)
        offsetSizeText = view.findViewById(R.id.editor_cutout_offset_size)
        offsetSeekBar = view.findViewById(R.id.cutout_offset_seekBar)
        titleRecycler = view.findViewById(R.id.cutout_recycler_title)

        offsetValueText = view.findViewById(R.id.tv_offset_size)
        paintSizeText = view.findViewById(R.id.tv_paint_size)
        radioGroup = view.findViewById(R.id.cutout_radio_group)
        aiOperateLayout = view.findViewById(R.id.ll_cutout_ai_operate)
        bgSwitchImage = view.findViewById(R.id.cutout_bg_switch)
        aiImage = view.findViewById(R.id.ai_cutout)
        shapeView = view.findViewById(R.id.cutout_shape_view)
        cutoutLayout = view.findViewById(R.id.rl_cutout)
        degreeLayout = view.findViewById(R.id.ll_cutout_degree)
        degreeSizeText = view.findViewById(R.id.editor_cutout_degree_size)
        degreeSeekBar = view.findViewById(R.id.cutout_degree_seekBar)
        degreeValueText = view.findViewById(R.id.tv_degree_size)
        degreeMoreImage = view.findViewById(R.id.cutout_degree_more)
        offsetMoreImage = view.findViewById(R.id.cutout_offset_more)
        lastValueText = view.findViewById(R.id.cutout_last_value)
        nextValueText = view.findViewById(R.id.cutout_next_value)
        stepValueLayout = view.findViewById(R.id.cutout_step_value)
        bottomView = view.findViewById(R.id.cutout_bottom_view)
        val aiCl = view.findViewById<ConstraintLayout>(R.id.cutout_ai_main)

        // Every clickable control routes to onClick, and all three bars route to the seek bar
        // methods.
        cancelButton.setOnClickListener(this)
        smearShutRadio.setOnClickListener(this)
        smearRadio.setOnClickListener(this)
        shapeRadio.setOnClickListener(this)
        rubberRadio.setOnClickListener(this)
        okButton.setOnClickListener(this)
        paintSeekBar.setOnSeekBarChangeListener(this)
        offsetSeekBar.setOnSeekBarChangeListener(this)
        lastImage.setOnClickListener(this)
        nextImage.setOnClickListener(this)
        offsetSizeText.setOnClickListener(this)
        degreeSizeText.setOnClickListener(this)
        degreeSeekBar.setOnSeekBarChangeListener(this)
        resetImage.setOnClickListener(this)
        helpImage.setOnClickListener(this)
        bgSwitchImage.setOnClickListener(this)
        solsaRexView.setCutoutViewListener(this)
        shapeView.setShapeViewListener(this)
        aiImage.setOnClickListener(this)
        // Back is always consumed. The key listener receives both the press and the release, so
        // showExitDialog may run twice, and its showing check keeps a second confirm dialog from
        // appearing.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (!solsaRexView.loaded || !aiReady) {
                        return@setOnKeyListener true
                    }
                    showExitDialog()
                    return@setOnKeyListener true
                }
            }
            false
        }

        // The cutout area is forced to fill the whole constraint layout.
        val cutoutLayoutParams = cutoutLayout.layoutParams as ConstraintLayout.LayoutParams
        cutoutLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        cutoutLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        cutoutLayout.layoutParams = cutoutLayoutParams
        // On Android M and older, with styleFlag off, the mode radio row gets a 20 dp bottom
        // margin.
        if (!styleFlag && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            val radioLayoutParams: ConstraintLayout.LayoutParams = radioGroup.layoutParams as ConstraintLayout.LayoutParams
            radioLayoutParams.bottomMargin = AppUtils.dpToPx(activity, 20f)
            radioGroup.layoutParams = radioLayoutParams
        }

        // Without a callback no result can be delivered, so dismiss() is called. The rest of setup
        // still runs.
        if (this@SolsaRexDialogFragment.callback == null) {
            dismiss()
        }
        // Created before the AI failure message is posted below, because that post goes through
        // this handler.
        uiHandler = MainHandler(this@SolsaRexDialogFragment)
        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        preferences.getBoolean("key_is_first_load", true)

        // totalMem is in bytes. Dividing by 1024×1024 gives MiB, so a 4 GiB device reports 4096.
        fun getMemory(context: Context): Long {
            //获取内存
            val activityManager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            return memoryInfo.totalMem / (1024 * 1024)
        }

        //手机内存
        val memory = getMemory(activity!!)
        // Tiers by MiB: up to 2000 is 0, 3000 is 1, 4000 is 2, 6000 is 3, and anything above is 4.
        // A 4 GiB device, at 4096, is tier 3.
        val ramTier: Int = when {
            memory <= 2000 -> 0
            memory <= 3000 -> 1
            memory <= 4000 -> 2
            memory <= 6000 -> 3
            else -> 4
        }

        // Keeps only the last line of /proc/cpuinfo. If that line contains "Hardware", the text
        // after the first colon and its whitespace is returned, and any other outcome falls back
        // to Build.HARDWARE.
        fun getCpuName(): String {
            var cpuName = ""
            try {
                val fr = FileReader("/proc/cpuinfo")
                BufferedReader(fr).use { br ->
                    while (true) {
                        val text = br.readLine() ?: break
                        cpuName = text
                    }
                }
                if (cpuName.contains("Hardware")) {
                    return cpuName.split(":\\s+".toRegex(), 2)[1]
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return Build.HARDWARE
        }

        val cpuName: String = getCpuName()

        // Reads the highest core frequency in kHz, converts it to MHz and maps it to tiers 0 to 3.
        fun getCpuFreqTier(): Int {
            val FREQUENCY_UNKNOWN = -1
            val FREQ_UNDER_1600 = 1600
            val FREQ_UNDER_2000 = 2000
            val FREQ_UNDER_2500 = 2500

            /**
             * 获取CPU核心数：先读取 possible、present 文件，
             * 否则统计CPU目录中以cpu#开头的文件数量
             */
            fun getNumOfCores(): Int {
                // Tries the possible and present range files, then counts the cpu entries accepted
                // by CpuUtils.cpuFilter. Security or null errors give -1, which makes the
                // frequency loop below read no cores.
                return try {
                    var numOfCPU = CpuUtils.getCoresFromFile("/sys/devices/system/cpu/possible")
                    if (numOfCPU == -1) {
                        numOfCPU = CpuUtils.getCoresFromFile("/sys/devices/system/cpu/present")
                    }
                    if (numOfCPU == -1) {
                        numOfCPU = File("/sys/devices/system/cpu/").listFiles(CpuUtils.cpuFilter)!!.size
                    }
                    numOfCPU
                } catch (e: SecurityException) {
                    -1
                } catch (e: NullPointerException) {
                    -1
                }
            }

            /**
             * 读取开头的数字
             */
            fun readNumber(buff: ByteArray): Int {
                // Counts leading ASCII digit bytes and parses them. A buffer with no leading digit
                // parses an empty string, which throws NumberFormatException, and the caller
                // catches it.
                var i = 0
                while (Character.isDigit(buff[i].toInt()) && i < 128) {
                    i++
                }
                return Integer.parseInt(String(buff, 0, i))
            }

            // Keeps the larger of two readings, with FREQUENCY_UNKNOWN ignored. For example, 1 800
            // 000 then 2 400 000 kHz keeps 2 400 000.
            fun calcFreq(freq: Int, max: Int): Int {
                return if (freq == FREQUENCY_UNKNOWN) {
                    max
                } else if (freq > max) freq else max
            }

            /**
             * 读取每个核心的 cpuinfo_max_freq，取最大值；
             * 读不到时从 /proc/cpuinfo 的 "cpu MHz" 读取
             */
            fun readMaxCpuFreqKhz(): Int {
                // getNumOfCores is called again on each loop pass. Unreadable or missing per-core
                // files are skipped, so only readable cores count toward the maximum.
                var freq = FREQUENCY_UNKNOWN
                try {
                    var i = 0
                    while (i < getNumOfCores()) {
                        val path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq"
                        val file = File(path)
                        if (file.exists() && file.canRead()) {
                            val buff = ByteArray(128)
                            val input = FileInputStream(file)
                            try {
                                input.read(buff)
                                val num = readNumber(buff)
                                freq = calcFreq(num, freq)
                            } catch (e: NumberFormatException) {
                            } finally {
                                input.close()
                            }
                        }
                        i++
                    }
                    // Only when no core file gave a value, the first 1024 bytes of /proc/cpuinfo
                    // are scanned for a "cpu MHz" line.
                    if (freq == FREQUENCY_UNKNOWN) {
                        val input = FileInputStream("/proc/cpuinfo")
                        var freqMHz = -1
                        try {
                            val buff = ByteArray(1024)
                            try {
                                val count = input.read(buff)
                                var index = 0
                                loop@ while (index < count) {
                                    // At each line start, compares bytes with "cpu MHz" one by one
                                    // and stops at the first mismatch. Seven matching bytes, with
                                    // offset 6 reached, mean the label was found.
                                    if (buff[index].toInt() == '\n'.code || index == 0) {
                                        if (buff[index].toInt() == '\n'.code) index++
                                        for (j in index until count) {
                                            if (buff[j].toInt() != "cpu MHz"[j - index].code) break
                                            if (j - index == 6) {
                                                freqMHz = CpuUtils.extractValue(j, buff)
                                                break@loop
                                            }
                                        }
                                    }
                                    index++
                                }
                            } catch (e: IOException) {
                            } catch (e: NumberFormatException) {
                            }
                        } finally {
                            input.close()
                        }
                        // Converts MHz to kHz to match the sysfs readings. If no line was found,
                        // -1 becomes -1000, and calcFreq keeps the unknown -1.
                        freq = calcFreq(freqMHz * 1000, freq)
                    }
                } catch (e: IOException) {
                    // Any I/O error while opening files reports the frequency as unknown.
                    freq = FREQUENCY_UNKNOWN
                }
                return freq
            }

            // Works in whole MHz: up to 1600 is tier 0, 2000 is 1, 2500 is 2, and above is 3. An
            // unknown -1 becomes 0 and lands in tier 0, and 2 400 000 kHz becomes 2400, tier 2.
            fun toFreqTier(): Int {
                var freq: Int = readMaxCpuFreqKhz()
                freq /= 1000

                return when {
                    freq <= FREQ_UNDER_1600 -> 0
                    freq <= FREQ_UNDER_2000 -> 1
                    freq <= FREQ_UNDER_2500 -> 2
                    else -> 3
                }
            }


            return toFreqTier()
        }

        //cpu频率
        val cpuFreqTier: Int = getCpuFreqTier()
        // 根据内存和CPU频率评估机型等级
        cpuTier = if (ramTier != 0 && ramTier != 1 && cpuFreqTier != 0) {
            // RAM tier 0 or 1, or CPU tier 0, gives 0. RAM tier 2 gives 1. RAM tier 3 or 4 gives 2
            // with CPU tier 2 or 3 and 1 with CPU tier 1: a 4096 MiB device at 2400 MHz scores 2.
            if (ramTier != 2 || cpuFreqTier < 1) {
                if (ramTier <= 2) {
                    -1
                } else if (cpuFreqTier > 1) {
                    2
                } else {
                    1
                }
            } else {
                1
            }
        } else {
            0
        }

        val requestOptions: RequestOptions = RequestOptions().transform(MultiTransformation(CenterCrop(), RoundedCorners(20)))
        Glide.with(this).asDrawable().apply(requestOptions)
        // The shape list scrolls horizontally with a 5 px gap to the right of each item.
        // ShapeScrollListener receives this fragment, and both adapters report taps back here.
        shapeAdapter = ShapeGroupAdapter(activity)
        shapeRecycler.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))
        shapeRecycler.setAdapter(shapeAdapter)
        shapeAdapter!!.listener = this
        shapeRecycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, v: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.left = 0
                outRect.bottom = 0
                outRect.top = 0
                outRect.right = 5
            }
        })
        shapeRecycler.addOnScrollListener(ShapeScrollListener(this))
        titleAdapter = ShapeAdapter(activity)
        titleRecycler.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))
        titleRecycler.setAdapter(titleAdapter)
        titleAdapter!!.listener = this
        solsaRexView.setSaveType(saveType)
        solsaRexView.setSaveName(saveName)
        shapeView.setSaveName(saveName)
        // Brush size starts from the bar's layout value and not from the field's default.
        paintSize = paintSeekBar.progress + 1f
        paintSizeText.text = paintSize.toInt().toString()
        solsaRexView.setPaintSize(paintSize)
        solsaRexView.setDrawMode(true)
        solsaRexView.invalidate()

        // With defaultWhite, the white background is applied at once. Otherwise the switch starts
        // selected, meaning the dark background.
        if (defaultWhite) {
            bgSwitchImage.isSelected = false
            val bgBitmap = BitmapFactory.decodeResource(resources, R.drawable.cutout_bg_white)
            cutoutBgView.setCutoutBackgroundBitmap(bgBitmap)
            solsaRexView.setCutoutBackground(bgBitmap, !bgSwitchImage.isSelected)
        } else {
            bgSwitchImage.isSelected = true
        }
        // Hidden to start with. updateOperateMode then shows it in modes 1 and 3 and removes it in
        // mode 0.
        adjustLayout.visibility = View.INVISIBLE
        updateStepButtons()
        updateOperateMode(operateMode)
        solsaRexView.setOperateMode(operateMode)
        // Stays visible until showBitmap or a finished load hides it.
        loadingView.visibility = View.VISIBLE
        val windowManager = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        screenWidth = outMetrics.widthPixels
        // When canUseAi is true, requireContext fails here if the fragment is detached, before the
        // segmenter is created.
        if(canUseAi){
            aiImage.isSelected = aiEnabled
            requireContext()
            portraitSeg = ImageExporter()
        }else{
            aiEnabled = false
            aiImage.isSelected = aiEnabled
        }

        if(!showAiButton){
            aiImage.visibility = View.GONE
        }

        // Posts a failure 30 000 ms after setup. onAiFailed then clears aiBitmap and turns AI off.
        // updateShapes drops it once the photo has loaded, so it is delivered only when the load
        // fails or takes longer.
        uiHandler?.sendEmptyMessageDelayed(MainHandler.AI_TASK_FAILED_MSG, 30000)
        // Loads the image on the main-thread scope, and any exception goes to exceptionHandler.
        launch(exceptionHandler) {
            loadData()
        }
        if (hideShape) {
            shapeRadio.visibility = View.GONE
        }

        // Uses the system config_showNavigationBar value when the resource exists, and lets the
        // qemu.hw.mainkeys property override it: "1" means no bar and "0" means a bar. Reflection
        // failures are ignored.
        fun hasNavigationBar(context: Context): Boolean {
            var hasNavigationBar = true
            /**
             * 1.获取是否存在NavigationBar
             */
            val id = context.resources.getIdentifier("config_showNavigationBar", "bool", "android")
            if (id != 0) {
                hasNavigationBar = context.resources.getBoolean(id)
                try {
                    val systemPropertiesClass: Class<*> = Class.forName("android.os.SystemProperties")
                    val getMethod: Method = systemPropertiesClass.getDeclaredMethod("get", String::class.java)
                    getMethod.isAccessible = true
                    val navBarOverride: String = getMethod.invoke(null, "qemu.hw.mainkeys") as String
                    if ("1" == navBarOverride) {
                        hasNavigationBar = false
                    } else if ("0" == navBarOverride) {
                        hasNavigationBar = true
                    }
                } catch (e: Throwable) {
                }
            } else {
                // Without that resource, a bar is assumed exactly when the device has no permanent
                // menu key.
                hasNavigationBar = !ViewConfiguration.get(context).hasPermanentMenuKey()
            }

            return hasNavigationBar
        }
        // The bottom spacer view is shown only on devices without a navigation bar.
        if(!hasNavigationBar(requireActivity())){
            bottomView.visibility = View.VISIBLE
        }



    }
}
