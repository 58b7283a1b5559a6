/*
 * Shows a bottom-sheet dialog where the photo editor picks a background. The first category is
 * fixed and holds none, gallery, color-picker, solid-color and gradient entries; the other
 * categories hold stencils and images from two database streams. Each emission of either stream
 * stores its list and starts a DataLoadTask with the latest copy of the other list. The task
 * groups items by category title off the main thread, and onPostExecute pushes the result to the
 * adapter, applies any pending or shop-requested selection to the editor, and updates the seek
 * bar. onStart sizes the dialog window and attaches the sheet behavior, and onDestroyView hands
 * backgroundConfig back to the editor and restores its bars and preview layout.
 */
package app.background;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.BackgroundCallback;
import app.host.BackgroundHost;
import app.cutout.adapter.BackgroundCategoryAdapter;
import app.data.BackgroundCategory;
import app.data.BackgroundConfig;
import app.data.BackgroundItem;
import app.editor.EditorActivity;
import androidx.fragment.app.FragmentActivity;
import model.CutoutStencil;
import app.filter.FilterHolder;
import app.gradient.GradientConfig;
import app.image.ImageOptions;
import layer.BackgroundLayer;
import app.model.EditorModel;
import app.panel.EditorPanel;
import app.settings.AppSettings;
import app.sticker.db.CutoutDatabase;
import app.sticker.db.StickerDatabase;
import app.sticker.db.StickerViewModel;
import util.AppUtils;
import app.view.FilterDetail;

import belbenor.cutout.photoeditor.R;

import com.fenvaro.cutoutbackgroud.view.BottomSheetBehavior2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet that lists background categories for the editor. A selection is held as
 * backgroundPosition (index into categories) and titlePosition (index into that category's items),
 * and backgroundConfig mirrors both for the editor. callback is cast to
 * EditorActivity.EditorBackgroundCallback wherever the editor itself is reached, so any other
 * BackgroundCallback implementation would fail there with ClassCastException.
 */
public class NewBackgroundFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment
        implements View.OnClickListener, BackgroundCategoryAdapter.AdapterListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "NewBackgroundFragment";
    /**
     * Matched as a string in ConnectivityReceiver; the receiver is registered in onViewCreated
     * with a filter for this one action and unregistered in onDestroy.
     */
    private static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Argument keys read once in onViewCreated; the background title and show-flag keys are
     * written inline there instead.
     */
    private static final String KEY_ABSORB_COLOR = "key_absorb_color";
    private static final String KEY_BACKGROUND_TYPE = "key_background_type";
    private static final String KEY_BACKGROUND_POSITION = "key_background_position";
    private static final String KEY_BACKGROUND_TITLE_POSITION = "key_background_title_position";
    private static final String KEY_RADIO_SIZE = "key_radio_size";
    private static final String KEY_GALLERY_BLUR_VALUE = "key_gallery_blur_value";
    private static final String KEY_IS_FIRST_FROM_BACKGROUND = "key_is_firstFromBackground";
    private static final String KEY_STENCIL_BACKGROUND_POSITION = "key_stencil_background_position";
    private static final String KEY_SHOP_FILE_NAME = "key_shop_fileName";
    /**
     * These codes are compared with categoryTypes and BackgroundItem.type. onDestroyView treats every value
     * >= TYPE_STENCIL as stencil-or-image, so those two must stay the highest codes.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_GALLERY = 2;
    private static final int TYPE_STENCIL = 5;
    private static final int TYPE_IMAGE = 6;
    public AppCompatImageView cancelButton, okButton;
    public RecyclerView recyclerView;
    public AppCompatSeekBar seekBar;
    public AppCompatTextView titleText, seekBarValueText;
    public View backgroundView;
    public FrameLayout bottomSheetView;
    public com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog;
    public BottomSheetBehavior2 bottomSheetBehavior;
    public BackgroundCategoryAdapter adapter;
    /**
     * Current category list, replaced whole by each onPostExecute that gets a non-null result, and
     * indexed by backgroundPosition in the selection code and in findImagePosition.
     */
    public List<BackgroundCategory> categories = new ArrayList<>();
    /**
     * titleResIds and categoryTypes are parallel with 17 entries each, and index i of both must
     * match backgroundTitles[i] from R.array.backgroundTitle, because DataLoadTask builds category
     * i from all three.
     */
    public int[] titleResIds, categoryTypes, gradientDrawableIds, colorDrawableIds;
    /**
     * gradientColors, gradientPositions and gradientOrientations are parallel to
     * gradientDrawableIds, with six gradients each, and a gradient's colors and positions must
     * have equal length; for example, the first has three colors at 0, 0.5 and 1.
     */
    public int[][] gradientColors;
    public float[][] gradientPositions;
    public String[] gradientOrientations;
    public int stencilUpdateCount = 0;
    /**
     * Raw list whose elements DataLoadTask casts to CutoutStencil. It starts empty rather than
     * null because loadCutoutPart passes it straight to a task that calls size() on it.
     */
    public ArrayList stencilBackgrounds = new ArrayList();
    /**
     * Stays null until the first cutout-background emission, and DataLoadTask checks for null
     * before using it.
     */
    public List<model.BackgroundItem> imageBackgrounds;
    public CutoutDatabase backgroundDataSource;
    public boolean isLoading = false;
    /**
     * When set, the next onPostExecute applies the selected stencil or image to the editor and
     * then clears it.
     */
    public boolean pendingApply = false;
    /**
     * Blur amount shown on the seek bar, taken from the arguments and written to the editor model
     * when a drag ends.
     */
    public int blurValue = 0;
    /**
     * Default width-to-height ratio, 720 / 1280 = 0.5625.
     */
    public float radioSize = 0.5625f;
    /**
     * Index of the chosen item inside the chosen category. It stays -1 without arguments and
     * becomes 0 when arguments exist but lack the key.
     */
    public int titlePosition = -1;
    /**
     * Index of the chosen category in categories; 0 is the fixed none/color/gradient category.
     */
    public int backgroundPosition;
    // 标记当前是否为较低版本设备
    public boolean isLegacyDevice = false;
    // Set when both lists loaded empty, which shows the placeholder view.
    public boolean isDataEmpty = false;
    public boolean isFirstFromBackground = false;

    public com.bumptech.glide.RequestBuilder glideRequestBuilder;
    public int absorbColor = Color.BLACK;
    /**
     * Only compared with TYPE_STENCIL to build the second argument of callback.changeRatio.
     */
    public int stencilType = 0;
    public int backgroundType = TYPE_NONE;
    public BackgroundHost host;
    public BackgroundCallback callback;
    public String shopFileName;
    // 从 Fragment 获取的参数
    public String backgroundTitle;
    public boolean shouldShowBackground = false;
    // 画布尺寸
    public int canvasWidth = 720;
    public int canvasHeight = 1280;
    public ConnectivityReceiver connectivityReceiver;
    public BackgroundConfig backgroundConfig = new BackgroundConfig(); // 保存背景设置
    public int downloadProgress = 0;
    /**
     * Overwritten by ConnectivityReceiver on each connectivity broadcast.
     */
    public boolean isNetworkAvailable = true;
    /**
     * Replaced in onViewCreated by twice the pixel size of 56dp before it is applied to the list.
     */
    public int bottomMargin = 56;
    /**
     * DataLoadTask sets this true only when both the stencil and image lists held items and all 17
     * categories were built.
     */
    public boolean hasCustomBackgrounds = true;

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after the dialog and its window exist. initView re-applies the
        // window size and installs a fresh behavior, and initEvent then attaches the sheet
        // callback to that behavior, so this order must hold.
        initView();
        initEvent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        cancelButton = view.findViewById(R.id.iv_background_cancel);
        okButton = view.findViewById(R.id.iv_background_ok);
        recyclerView = view.findViewById(R.id.background_recycler);
        LinearLayout llBackgroundMain = view.findViewById(R.id.ll_background_main);
        seekBar = view.findViewById(R.id.background_seek_bar);
        titleText = view.findViewById(R.id.tv_background_title);
        seekBarValueText = view.findViewById(R.id.tv_background_seek_bar_value);
        backgroundView = view.findViewById(R.id.background_view);

        // Listeners are attached before the arguments are read, so the setProgress call further
        // down reaches onProgressChanged and writes the value text when it changes the progress.
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // Without arguments every field keeps its initial value and backgroundConfig stays the
        // default-constructed one.
        Bundle bundle = getArguments();
        if (bundle != null) {
            backgroundType = bundle.getInt(KEY_BACKGROUND_TYPE, TYPE_NONE);
            backgroundPosition = bundle.getInt(KEY_BACKGROUND_POSITION, 0);
            titlePosition = bundle.getInt(KEY_BACKGROUND_TITLE_POSITION, 0);
            radioSize = bundle.getFloat(KEY_RADIO_SIZE, radioSize);
            shopFileName = bundle.getString(KEY_SHOP_FILE_NAME);
            backgroundTitle = bundle.getString("key_background_title");
            shouldShowBackground = bundle.getBoolean("key_is_show_background_fragment", false);
            bundle.getInt(KEY_STENCIL_BACKGROUND_POSITION, 0);
            blurValue = bundle.getInt(KEY_GALLERY_BLUR_VALUE, 0);
            isFirstFromBackground = bundle.getBoolean(KEY_IS_FIRST_FROM_BACKGROUND, false);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
            // stored value must therefore be in #RRGGBB or #AARRGGBB form, or empty with getActivity()
            // non-null so the resource color is used.
            String colorHex = bundle.getString(KEY_ABSORB_COLOR, "#e7e7e7");
            // 判断颜色是否为空，若为空则使用默认颜色
            if (TextUtils.isEmpty(colorHex) && getActivity() != null) {
                colorHex = getActivity().getResources().getString(R.string.background_absorb_default_color);
            }
            absorbColor = Color.parseColor(colorHex);
            // 同步背景配置
            backgroundConfig = new BackgroundConfig(backgroundPosition, titlePosition, backgroundType, canvasWidth, canvasHeight, colorHex);
        }
        // 判断系统版本是否低于 6.0
        isLegacyDevice = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        seekBar.setProgress(blurValue);
        // Used as the recycler's bottom margin once applyBottomMargin runs at the end of this
        // method.
        bottomMargin = AppUtils.dpToPx(getActivity(), 56.0F) * 2;
        // One Glide request builder, created with the default ImageOptions, is shared with the
        // adapter for loading thumbnails.
        glideRequestBuilder = com.bumptech.glide.Glide.with(this).asDrawable()
                .apply(ImageOptions.defaultOptions());
        backgroundDataSource = StickerDatabase.getInstance(getActivity()).getDao();
        titleResIds = new int[]{R.string.background_null, R.string.background_poster,
                R.string.background_snowy, R.string.background_spring, R.string.background_neon,
                R.string.background_sky, R.string.background_architecture, R.string.background_scenery
                , R.string.background_pip, R.string.background_room, R.string.background_travel, R.string.background_drip,
                R.string.background_taste, R.string.background_cute, R.string.background_shiny, R.string.background_paper,
                R.string.background_texture};
        // Stencil categories are 1, 4, 5, 8, 10, 11 and 12, and these are exactly the
        // categoryIndex values DataLoadTask gives stencil items; every other nonzero slot takes
        // images.
        categoryTypes = new int[]{TYPE_NONE, TYPE_STENCIL, TYPE_IMAGE, TYPE_IMAGE, TYPE_STENCIL,
                TYPE_STENCIL, TYPE_IMAGE, TYPE_IMAGE, TYPE_STENCIL, TYPE_IMAGE, TYPE_STENCIL,
                TYPE_STENCIL, TYPE_STENCIL, TYPE_IMAGE, TYPE_IMAGE, TYPE_IMAGE, TYPE_IMAGE};
        gradientDrawableIds = new int[]{R.drawable.ic_color_gradient_1,
                R.drawable.ic_color_gradient_2, R.drawable.ic_color_gradient_3,
                R.drawable.ic_color_gradient_4, R.drawable.ic_color_gradient_5,
                R.drawable.ic_color_gradient_6};
        // Mixes Color.parseColor strings and hex literals; both yield ARGB ints, for example
        // 0xFFFF9BD6 with a full alpha byte.
        gradientColors = new int[][]{
                {Color.parseColor("#FFD8B5FF"), 0xFFFF9BD6, 0xFFE27FF1}, // 紫粉渐变
                {Color.parseColor("#FFF2709C"), Color.parseColor("#FFFF9472")}, // 橙粉渐变
                {Color.parseColor("#FFD8B5FF"), Color.parseColor("#FF5096FF")}, // 蓝粉渐变
                {Color.parseColor("#FF64B3F4"), Color.parseColor("#FFC2E59C")}, // 绿蓝渐变
                {Color.parseColor("#FF3DA6FF"), Color.parseColor("#FFFF10DA")}, // 粉蓝渐变
                {Color.parseColor("#FFFD1D1D"), Color.parseColor("#FF833AB4")}  // 红紫渐变
        };
        gradientPositions = new float[][]{
                {0.0f, 0.5f, 1.0f},
                {0.0f, 1.0f},
                {0.0f, 1.0f},
                {0.0f, 1.0f},
                {0.0f, 1.0f},
                {0.0f, 1.0f}
        };
        gradientOrientations = new String[]{"left", "center", "center",
                "left", "center", "right"};
        // Eight entries. DataLoadTask pairs each one with colorBackgrounds[index], so
        // R.array.backgroundColor needs at least eight strings.
        colorDrawableIds = new int[]{R.drawable.ic_op_color, R.drawable.ic_background_color1,
                R.drawable.ic_background_color2, R.drawable.ic_background_color3,
                R.drawable.ic_background_color4, R.drawable.ic_background_color5,
                R.drawable.ic_background_color6, R.drawable.ic_background_color7};

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false); // 设置为垂直方向
        // The adapter reports item clicks through listener, which is this fragment.
        adapter = new BackgroundCategoryAdapter(getActivity(), glideRequestBuilder);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.listener = this;
        // create() on the factory builds a new StickerViewModel each time rather than one kept in
        // a ViewModelStore. Observing with the view lifecycle owner stops updates once the view is
        // destroyed, and each emission of either stream starts its own DataLoadTask.
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class)
                .getCutoutBackgrounds().observe(getViewLifecycleOwner(), backgroundImages -> {
                    // 加载数据库数据
                    loadCutoutPart(backgroundImages);
                });
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class)
                .getCutoutStencils().observe(getViewLifecycleOwner(), stencilCutouts -> {
                    // 加载数据库数据
                    loadStencil(stencilCutouts);
                });
        // The receiver stays null when getActivity() is null here, and onDestroy then skips unregistering.
        if (getActivity() != null) {
            //动态注册广播接收者
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(CONNECTIVITY_CHANGE);
            // Registered on the activity, so onDestroy must unregister it from the activity as
            // well.
            getActivity().registerReceiver(connectivityReceiver, filter);
        }
        // Runs after isLegacyDevice is set, because applyBottomMargin returns early on pre-M
        // devices.
        applyBottomMargin(recyclerView, bottomMargin);
    }

    /**
     * 设置底部边距
     */
    public void applyBottomMargin(RecyclerView navigationList, int bottom) {
        if (isLegacyDevice) {
            return;
        }
        // The cast requires the list's parent to give it LinearLayout params; any other parent
        // type would throw ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) navigationList.getLayoutParams();
        layoutParams.bottomMargin = bottom;
        navigationList.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds categories from the lists passed to execute (backgrounds, then stencils).
     * doInBackground builds a new list off the main thread, and onPostExecute makes it the
     * categories and pushes it to the adapter on the main thread.
     */
    public class DataLoadTask extends AsyncTask<List, Void, List<BackgroundCategory>> {
        /**
         * Returns null when the fragment has no activity, and onPostExecute treats that as keeping
         * the current categories. It runs on a worker thread but writes isDataEmpty and
         * hasCustomBackgrounds, which onPostExecute reads afterwards.
         */
        protected List<BackgroundCategory> doInBackground(List... params) {
            if (getActivity() == null || getActivity().getResources() == null) {
                return null;
            }
            // These locals hide the fields, so a later emission or onPostExecute never meets
            // lists this run is still reading or filling.
            List<model.BackgroundItem> imageBackgrounds = params[0];
            List stencilBackgrounds = params[1];
            List<BackgroundCategory> categories = new ArrayList<>();
            // 判断两个列表是否同时为空
            if (imageBackgrounds != null && imageBackgrounds.size() == 0
                    && stencilBackgrounds != null && stencilBackgrounds.size() == 0) {
                // 两个列表都为空时置为true
                isDataEmpty = true;
            } else {
                // 至少有一个列表不为空时置为false
                isDataEmpty = false;
            }
            // Both arrays come from resources on each run; backgroundTitles must list the 17
            // titles in the same order as titleResIds.
            String[] backgroundTitles = getActivity().getResources().getStringArray(R.array.backgroundTitle);
            String[] colorBackgrounds = getActivity().getResources().getStringArray(R.array.backgroundColor);
            final List<BackgroundItem> nullList = new ArrayList<>();
            // The fixed first category always holds 17 items in this order: none at 0 (always
            // marked selected), gallery at 1, the color picker at 2, eight solid colors at 3 to 10
            // and six gradients at 11 to 16.
            BackgroundItem noneItem = new BackgroundItem();
            noneItem.type = TYPE_NONE;
            noneItem.iconResId = R.drawable.ic_prohibit;
            noneItem.selected = true;
            noneItem.categoryIndex = 0;
            nullList.add(noneItem);

            BackgroundItem galleryItem = new BackgroundItem();
            galleryItem.type = TYPE_GALLERY;
            galleryItem.iconResId = R.drawable.ic_op_gallery;
            galleryItem.categoryIndex = 0;
            nullList.add(galleryItem);

            BackgroundItem absorbItem = new BackgroundItem();
            // Type 1 is the color-picker entry. It starts selected only when the saved selection
            // is category 0, item 2, which is its own position in this list.
            absorbItem.type = 1;
            absorbItem.iconResId = R.drawable.ic_absorb_selector;
            if (backgroundPosition == 0 && titlePosition == 2) {
                absorbItem.selected = true;
            } else {
                absorbItem.selected = false;
            }
            absorbItem.categoryIndex = 0;
            // The picker's circle shows the absorbColor parsed from the arguments, or black by
            // default.
            absorbItem.circleColor = absorbColor;
            nullList.add(absorbItem);

            for (int index = 0; index < colorDrawableIds.length; index++) {
                BackgroundItem colorItem = new BackgroundItem();
                // Type 3 is a solid color; after the index check below, colorEditable stays true
                // only for index 0.
                colorItem.type = 3;
                colorItem.colorEditable = true;
                colorItem.iconResId = colorDrawableIds[index];
                colorItem.colorText = colorBackgrounds[index];
                colorItem.categoryIndex = 0;
                if (index == 0) {
                    colorItem.colorEditable = true;
                } else {
                    colorItem.colorEditable = false;
                }
                nullList.add(colorItem);
            }

            // 渐变背景的初始化
            for (int index = 0; index < gradientColors.length; index++) {
                BackgroundItem gradientItem = new BackgroundItem();
                // Type 4 is a gradient. GradientConfig gets references to the shared row arrays,
                // so changing its colors or positions in place would change the fields as well.
                gradientItem.type = 4;
                gradientItem.iconResId = gradientDrawableIds[index];

                GradientConfig gradientConfig = new GradientConfig(0);
                gradientConfig.colors = gradientColors[index];
                gradientConfig.positions = gradientPositions[index];
                gradientConfig.orientation = gradientOrientations[index];
                gradientItem.categoryIndex = 0;
                gradientItem.gradientConfig = gradientConfig;
                nullList.add(gradientItem);
            }
            List<BackgroundItem> posterList = new ArrayList<>();
            List<BackgroundItem> snowyList = new ArrayList<>();
            List<BackgroundItem> springList = new ArrayList<>();
            List<BackgroundItem> neonList = new ArrayList<>();
            List<BackgroundItem> skyList = new ArrayList<>();
            List<BackgroundItem> watercolorList = new ArrayList<>();
            List<BackgroundItem> comicList = new ArrayList<>();
            // 更新分类列表信息
            if (stencilBackgrounds != null && stencilBackgrounds.size() > 0 && getActivity() != null) {
                String[] stencilTitles = getActivity().getResources().getStringArray(R.array.backgroundStencilTitle);
                for (int index = 0; index < stencilBackgrounds.size(); index++) {
                    // An element that is not a CutoutStencil throws ClassCastException here.
                    CutoutStencil stencil = (CutoutStencil) stencilBackgrounds.get(index);
                    BackgroundItem stencilItem = new BackgroundItem();
                    stencilItem.type = TYPE_STENCIL;
                    stencilItem.stencil = stencil;
                    String stencilTitle = stencil.category;
                    if (stencilTitles[0].equals(stencilTitle)) {
                        stencilItem.categoryIndex = 1;
                        posterList.add(stencilItem);
                    } else if (stencilTitles[1].equals(stencil.category)) {
                        stencilItem.categoryIndex = 4;
                        snowyList.add(stencilItem);
                    } else if (stencilTitles[2].equals(stencil.category)) {
                        stencilItem.categoryIndex = 5;
                        springList.add(stencilItem);
                    } else if (stencilTitles[3].equals(stencil.category)) {
                        stencilItem.categoryIndex = 8;
                        neonList.add(stencilItem);
                    } else if (stencilTitles[4].equals(stencil.category)) {
                        stencilItem.categoryIndex = 11;
                        watercolorList.add(stencilItem);
                    } else if (stencilTitles[5].equals(stencil.category)) {
                        stencilItem.categoryIndex = 10;
                        skyList.add(stencilItem);
                    } else if (stencilTitles[6].equals(stencil.category)) {
                        stencilItem.categoryIndex = 12;
                        comicList.add(stencilItem);
                    }
                }
            }
            List<BackgroundItem> beautyList = new ArrayList<>();
            List<BackgroundItem> countryList = new ArrayList<>();
            List<BackgroundItem> architectureList = new ArrayList<>();
            List<BackgroundItem> travelList = new ArrayList<>();
            List<BackgroundItem> dripList = new ArrayList<>();
            List<BackgroundItem> tasteList = new ArrayList<>();
            List<BackgroundItem> shinyList = new ArrayList<>();
            List<BackgroundItem> paperList = new ArrayList<>();
            List<BackgroundItem> textureList = new ArrayList<>();
            // 更新分类列表信息
            if (imageBackgrounds != null && imageBackgrounds.size() > 0 && getActivity() != null) {
                String[] imageTitles = getActivity().getResources().getStringArray(R.array.backgroundImageTitle);
                for (int index = 0; index < imageBackgrounds.size(); index++) {
                    model.BackgroundItem backgroundItem = imageBackgrounds.get(index);
                    BackgroundItem imageItem = new BackgroundItem();
                    imageItem.type = TYPE_IMAGE;
                    imageItem.image = backgroundItem;
                    if (imageTitles[0].equals(backgroundItem.cutoutGroupName)) {
                        imageItem.categoryIndex = 7;
                        beautyList.add(imageItem);
                    } else if (imageTitles[1].equals(backgroundItem.cutoutGroupName)) {
                        imageItem.categoryIndex = 3;
                        countryList.add(imageItem);
                    } else if (imageTitles[2].equals(backgroundItem.cutoutGroupName)) {
                        imageItem.categoryIndex = 6;
                        architectureList.add(imageItem);
                    } else if (imageTitles[3].equals(backgroundItem.cutoutGroupName)) {
                        imageItem.categoryIndex = 9;
                        travelList.add(imageItem);
                    } else if (imageTitles[4].equals(backgroundItem.cutoutGroupName)) {
                        imageItem.categoryIndex = 2;
                        dripList.add(imageItem);
                    } else if (imageTitles[5].equals(backgroundItem.cutoutGroupName)) {
                        imageItem.categoryIndex = 13;
                        shinyList.add(imageItem);
                    } else if (imageTitles[6].equals(backgroundItem.cutoutGroupName)) {
                        imageItem.categoryIndex = 14;
                        paperList.add(imageItem);
                    } else if (imageTitles[7].equals(backgroundItem.cutoutGroupName)) {
                        imageItem.categoryIndex = 15;
                        tasteList.add(imageItem);
                    } else if (imageTitles[8].equals(backgroundItem.cutoutGroupName)) {
                        imageItem.categoryIndex = 16;
                        textureList.add(imageItem);
                    }
                }
            }
            // All 17 categories are built only when both lists have items; if either is empty,
            // only the fixed first category is produced.
            if (stencilBackgrounds.size() > 0 && imageBackgrounds != null && imageBackgrounds.size() > 0) {
                hasCustomBackgrounds = true;
                // 初始化基础分类结构
                for (int index = 0; index < titleResIds.length; index++) {
                    BackgroundCategory category = new BackgroundCategory();
                    category.titleResId = titleResIds[index];
                    category.type = categoryTypes[index];
                    category.title = backgroundTitles[index];
                    category.items = new ArrayList<>();
                    categories.add(category);
                }

                // 更新分类列表信息
                for (int index = 0; index < categories.size(); index++) {
                    BackgroundCategory category = categories.get(index);
                    if (backgroundTitles[0].equals(category.title)) {
                        category.items = nullList;
                    } else if (backgroundTitles[1].equals(category.title)) {
                        category.items = posterList;
                    } else if (backgroundTitles[4].equals(category.title)) {
                        category.items = snowyList;
                    } else if (backgroundTitles[5].equals(category.title)) {
                        category.items = springList;
                    } else if (backgroundTitles[8].equals(category.title)) {
                        category.items = neonList;
                    } else if (backgroundTitles[11].equals(category.title)) {
                        category.items = watercolorList;
                    } else if (backgroundTitles[10].equals(category.title)) {
                        category.items = skyList;
                    } else if (backgroundTitles[12].equals(category.title)) {
                        category.items = comicList;
                    } else if (backgroundTitles[7].equals(category.title)) {
                        category.items = beautyList;
                    } else if (backgroundTitles[3].equals(category.title)) {
                        category.items = countryList;
                    } else if (backgroundTitles[6].equals(category.title)) {
                        category.items = architectureList;
                    } else if (backgroundTitles[9].equals(category.title)) {
                        category.items = travelList;
                    } else if (backgroundTitles[2].equals(category.title)) {
                        category.items = dripList;
                    } else if (backgroundTitles[13].equals(category.title)) {
                        category.items = shinyList;
                    } else if (backgroundTitles[14].equals(category.title)) {
                        category.items = paperList;
                    } else if (backgroundTitles[15].equals(category.title)) {
                        category.items = tasteList;
                    } else if (backgroundTitles[16].equals(category.title)) {
                        category.items = textureList;
                    }
                }
            } else {
                // With partial data the result has one category, so a saved backgroundPosition
                // above 0 falls out of range and the range checks in onPostExecute skip applying
                // it.
                hasCustomBackgrounds = false;
                BackgroundCategory noneCategory = new BackgroundCategory();
                noneCategory.titleResId = titleResIds[0];
                noneCategory.type = categoryTypes[0];
                noneCategory.title = backgroundTitles[0];
                noneCategory.items = nullList;
                categories.add(noneCategory);
            }
            return categories;
        }

        protected void onPostExecute(List<BackgroundCategory> result) {
            super.onPostExecute(result);
            // A null result means the activity was gone during the run, and the previous
            // categories stay.
            if (result != null) {
                categories = result;
            }
            // isDataEmpty can only be true when hasCustomBackgrounds is false, because the full
            // branch needs both lists non-empty; the placeholder therefore shows exactly when both
            // lists loaded empty.
            if (isDataEmpty && !hasCustomBackgrounds) {
                backgroundView.setVisibility(View.VISIBLE);
            } else {
                backgroundView.setVisibility(View.GONE);
            }
            if (categories != null) {
                // The adapter keeps its own list, so the categories are copied into it rather than
                // shared.
                adapter.categories.clear();
                adapter.categories.addAll(categories);
                adapter.notifyDataSetChanged();
            }
            if (pendingApply) {
                // 处理待应用状态
                if (callback != null && backgroundPosition < categories.size() && backgroundPosition >= 0) {
                    BackgroundCategory category = categories.get(backgroundPosition);
                    List<BackgroundItem> items = category.items;
                    if (backgroundType == TYPE_STENCIL && titlePosition >= 0 && titlePosition < items.size()) {
                        CutoutStencil stencil = items.get(titlePosition).stencil;
                        // Stencils with status 1 are not applied here, and images with
                        // cutoutBackgroundType 1 are skipped the same way below.
                        if (stencil != null && stencil.status != 1) {
                            EditorActivity editor = ((EditorActivity.EditorBackgroundCallback) callback).editor;
                            editor.applyStencil(stencil, false);
                            editor.showLoading(false);
                        }
                    } else if (backgroundType == TYPE_IMAGE && titlePosition >= 0) {
                        model.BackgroundItem background = category.items.get(titlePosition).image;
                        if (background != null && background.cutoutBackgroundType != 1) {
                            // The cast applies to width before the division, so the ratio is a
                            // float: 1080 by 1920 gives 0.5625, not 0.
                            callback.changeRatio((float) background.width / background.height, stencilType == TYPE_STENCIL);
                            EditorActivity editor = ((EditorActivity.EditorBackgroundCallback) callback).editor;
                            editor.applyBackgroundImage(background, false);
                            editor.showLoading(false);
                        }
                    }
                    // Copies the applied selection into backgroundConfig.
                    refreshSelection();
                }
                pendingApply = false;
            }
            // On the first load after opening from a shop entry, the category is found by
            // backgroundTitle and the item by file name. The flag is then cleared, so later
            // emissions keep the user's selection.
            if (!TextUtils.isEmpty(shopFileName) && isFirstFromBackground) {
                backgroundPosition = findTitleIndex(backgroundTitle);
                titlePosition = findImagePosition(shopFileName);
                isFirstFromBackground = false;
            }
            // 设置初始选中状态
            if (shouldShowBackground && !TextUtils.isEmpty(shopFileName)) {
                backgroundPosition = findTitleIndex(backgroundTitle);
                titlePosition = findImagePosition(shopFileName);
                if (categories != null && backgroundPosition < categories.size() && backgroundPosition >= 0) {
                    backgroundType = categories.get(backgroundPosition).type;
                    List<BackgroundItem> items = categories.get(backgroundPosition).items;
                    if (backgroundType == TYPE_STENCIL && titlePosition >= 0 && titlePosition < items.size()) {
                        CutoutStencil stencil = items.get(titlePosition).stencil;
                        if (callback != null && stencil != null) {
                            // 模板文件存在时才应用
                            if (!TextUtils.isEmpty(stencil.secondaryPath)) {
                                File file = new File(stencil.secondaryPath);
                                if (file.exists() && file.length() > 0) {
                                    canvasWidth = stencil.cutoutWidth;
                                    canvasHeight = stencil.cutoutHeight;
                                    EditorActivity editor = ((EditorActivity.EditorBackgroundCallback) callback).editor;
                                    editor.applyStencil(stencil, false);
                                    editor.showLoading(false);
                                }
                            }
                        }
                        refreshSelection();
                    } else if (backgroundType == TYPE_IMAGE) {
                        if (titlePosition >= 0 && titlePosition < items.size()) {
                            model.BackgroundItem background = categories.get(backgroundPosition).items.get(titlePosition).image;
                            if (background != null && background.cutoutBackgroundType != 1) {
                                // On this path images always get the 9:16 ratio 0.5625 rather than
                                // the image's own width and height.
                                callback.changeRatio(0.5625f, stencilType == TYPE_STENCIL);
                                EditorActivity editor = ((EditorActivity.EditorBackgroundCallback) callback).editor;
                                editor.applyBackgroundImage(background, false);
                                editor.showLoading(false);
                            }
                        }
                        refreshSelection();
                    }
                    shouldShowBackground = false;
                }
            }
            // Runs after every load, so the seek bar matches backgroundType whichever branch
            // changed it.
            updateSeekBarVisibility(backgroundType);
            // setSelection takes the item index first and the category index second.
            adapter.setSelection(titlePosition, backgroundPosition);
        }
    }

    /**
     * The division is integer division before the float return: a height of 2340 gives 1170 for
     * factor 2, and 2341 gives 780 for factor 3. When the flag is set, factor is forced to 3. The
     * result is 200 when getActivity() is null, and a factor of 0 would throw ArithmeticException.
     */
    public float getScreenHeightFraction(int factor) {
        if (isLegacyDevice) {
            factor = 3;
        }
        if (getActivity() != null) {
            int screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
            return screenHeight / factor;
        }
        return 200;
    }

    public void refreshSelection() {
        // Copies the selection into backgroundConfig, which onDestroyView hands to the editor;
        // absorbColor is stored as hex text through AppSettings.colorToHex.
        if(backgroundConfig != null) {
        // 根据背景类型获取画布尺寸
            if (backgroundType == TYPE_IMAGE) {
                canvasWidth = 720;
                canvasHeight = 1280;
        }

            backgroundConfig.backgroundType = backgroundType;
            backgroundConfig.titlePosition = titlePosition;
            backgroundConfig.backgroundPosition = backgroundPosition;
            backgroundConfig.canvasHeight = canvasHeight;
            backgroundConfig.canvasWidth = canvasWidth;
            backgroundConfig.absorbColor = AppSettings.colorToHex(absorbColor);
        }
    }

    /**
     * A new list each time, so a DataLoadTask still reading the old one is left alone.
     */
    private void loadStencil(List<CutoutStencil> stencils) {
        // 清空当前的 stencilBackgrounds 以避免重复加载
        stencilBackgrounds = new ArrayList();
        // 将数据库数据添加到 stencilBackgrounds
        stencilBackgrounds.addAll(stencils);
        // Passes the current imageBackgrounds, which may still be null, as the first list.
        new DataLoadTask().execute(imageBackgrounds, stencils);
    }
    private void loadCutoutPart(List<model.BackgroundItem> backgroundItems) {
        // 保存数据库中的背景图数据
        imageBackgrounds = backgroundItems;
        // Passes the stencilBackgrounds field, which starts as an empty list, so doInBackground
        // can call size() on it.
        new DataLoadTask().execute(backgroundItems, stencilBackgrounds);
    }
    public void updateSeekBarVisibility(int backgroundType) {
        // Only the gallery type shows the blur bar and its value; every other type shows the title
        // text instead.
        if (backgroundType == TYPE_GALLERY) {
            seekBar.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            seekBarValueText.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            seekBarValueText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // OK and cancel take the same path: both report the current backgroundType and then call
        // dismiss().
        if (id == R.id.iv_background_ok) {
            if (callback != null) {
                // closeBackground gets the type as it stands, and dismiss() then leads to
                // onDestroyView, which writes backgroundConfig back to the editor.
                callback.closeBackground(backgroundType);
            }
            dismiss();
        } else if (id == R.id.iv_background_cancel) {
            if (callback != null) {
                callback.closeBackground(backgroundType);
            }
            dismiss();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called both for user drags and for setProgress; the editor itself is updated only when a
        // drag ends.
        seekBarValueText.setText(String.valueOf(progress));

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Without a callback nothing happens, and blurValue also keeps its old value.
        if (callback != null) {
            blurValue = seekBar.getProgress();
            EditorActivity editor = ((EditorActivity.EditorBackgroundCallback) callback).editor;
            EditorModel model = editor.editorModel;
            // 仅在已有背景图时更新模糊值
            if (model != null && !TextUtils.isEmpty(model.backgroundPath)) {
                model.blurValue = blurValue;
                // The background layer is rebuilt from the model's backgroundSource only after the
                // new blur value is stored, so the model change must come first.
                BackgroundLayer layer = model.createBackgroundLayer(model.backgroundSource);
                editor.applyBackgroundLayer(layer);
            }
        }
    }

    // 查找背景图的 title 索引
    public int findTitleIndex(String title) {
        // Returns 0, the first category, both for a missing title and when nothing matches, so a
        // miss cannot be told apart from the first category.
        if (getActivity() == null || TextUtils.isEmpty(title)) return 0;

        String[] backgroundTitles = getActivity().getResources().getStringArray(R.array.backgroundTitle);
        for (int index = 0; index < backgroundTitles.length; index++) {
            if (backgroundTitles[index].equals(title)) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Searches only categories whose title equals the backgroundTitle field and returns the item's
     * index inside that category, checking stencil file names before image file names. Before a
     * full load has built the matching category it finds nothing and returns -1.
     */
    public int findImagePosition(String shopFileName) {
        if (TextUtils.isEmpty(shopFileName)) return -1;

        // 遍历分类列表查找对应的 stencil
        for (BackgroundCategory category : categories) {
            String title = category.title;
            List<BackgroundItem> itemList = category.items;
            // 仅在 title 匹配时操作
            if (!TextUtils.isEmpty(backgroundTitle) && backgroundTitle.equals(title)) {
                if (itemList != null) {
                    for (int index = 0; index < itemList.size(); index++) {
                        BackgroundItem item = itemList.get(index);
                        if (item.stencil != null && shopFileName.equals(item.stencil.fileName)) {
                            return index;
                        }
                        if (item.image != null && shopFileName.equals(item.image.fileName)) {
                            return index;
                        }
                    }
                }
            }
        }
        return -1; // 未找到

    }

    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action string is switched on directly; only the connectivity action does
            // anything.
            switch (intent.getAction()) {
                case CONNECTIVITY_CHANGE:
                    // The toast appears only when the network is reported unavailable; regaining
                    // connectivity just updates the flag and logs.
                    isNetworkAvailable = AppUtils.isNetworkAvailable(context);
                    Log.e(TAG, "onReceive =" + isNetworkAvailable);
                    if (!isNetworkAvailable) {
                        Toast.makeText(getActivity(), "Please check if the network is available!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 初始化视图
    private void initView() {
        // getDialog() returns the BottomSheetDialog built in onCreateDialog, which already exists
        // when this runs from onStart.
        bottomSheetDialog = (com.google.android.material.bottomsheet.BottomSheetDialog) getDialog();
        bottomSheetView = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        Window window = bottomSheetDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog height is half the screen and the peek height a third: a 2340 px screen gives
        // 1170 and 780, or 780 for both on legacy devices.
        int dialogHeight = (int) (getScreenHeightFraction(2));
        params.height = dialogHeight;
        // Assigning flags replaces every existing window flag with FLAG_NOT_TOUCH_MODAL alone, so
        // touches outside the sheet reach the editor window behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.0f; // 去除遮罩背景
        window.setAttributes(params);
        this.bottomSheetDialog.setCanceledOnTouchOutside(false); // 禁止外部点击取消
        // 设置透明背景
        window.findViewById(R.id.design_bottom_sheet).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (bottomSheetView != null) {
            CoordinatorLayout.LayoutParams containerLayoutParams = (CoordinatorLayout.LayoutParams) bottomSheetView.getLayoutParams();
            containerLayoutParams.height = dialogHeight; // 设置为对话框高度
            containerLayoutParams.gravity = Gravity.BOTTOM;
            bottomSheetView.setLayoutParams(containerLayoutParams);
            // A new BottomSheetBehavior2 is installed on each onStart, so the callback added in
            // initEvent belongs to this one.
            bottomSheetBehavior = new BottomSheetBehavior2();
            containerLayoutParams.setBehavior(bottomSheetBehavior);
            bottomSheetBehavior.setPeekHeight((int) getScreenHeightFraction(3));
        }
    }

    // 初始化事件监听
    private void initEvent() {
        // The behavior adds a callback only when its list does not hold that callback yet.
        if (bottomSheetBehavior != null) {
            // BackgroundSheetCallback receives this fragment.
            bottomSheetBehavior.addBottomSheetCallback(new BackgroundSheetCallback(this));
        }
    }

    /**
     * callback is set only when getActivity() implements BackgroundHost. Otherwise it stays null and every
     * callback-guarded action does nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BackgroundTransBottomSheetDialogStyle);
        FragmentActivity activity = getActivity();
        if (activity instanceof BackgroundHost) {
            host = (BackgroundHost) activity;
        }
        if (host != null) {
            callback = host.getBackgroundCallback();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain every view id that onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_new_background, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme() returns the style set in onCreate, so the dialog uses
        // BackgroundTransBottomSheetDialogStyle.
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(getActivity(), getTheme());
        TypedArray typedArray = dialog.getContext().getTheme()
                .obtainStyledAttributes(new int[]{R.attr.enableEdgeToEdge});
        typedArray.recycle();
        Window window = dialog.getWindow();
        if (window != null) {
            Display display = window.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // 创建透明背景
            GradientDrawable gradientDrawable = new GradientDrawable();
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable2.setColor(Color.TRANSPARENT);  // 保持透明背景
            Drawable[] drawables = {gradientDrawable, gradientDrawable2};
            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layerDrawable.setLayerInsetTop(1, metrics.heightPixels);
            }
            window.setBackgroundDrawable(layerDrawable);
        }
        return dialog;
    }

    @Override
    public void show(androidx.fragment.app.FragmentManager manager, String tag) {
        try {
            // Any earlier instance under the fixed tag is removed synchronously with commitNow
            // before showing. The tag parameter is not used; every show uses
            // mNewBackgroundFragment.
            if (manager.findFragmentByTag("mNewBackgroundFragment") != null) {
                androidx.fragment.app.FragmentTransaction ft = manager.beginTransaction();
                ft.remove(manager.findFragmentByTag("mNewBackgroundFragment"));
                ft.commitNow();
            }
            super.show(manager, "mNewBackgroundFragment");
        } catch (IllegalStateException e) {
            Log.e(TAG, "show IllegalStateException e=" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "show e=" + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解绑广播接收者
        if (connectivityReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 恢复上一次的背景配置
        if (callback != null) {
            // 图片背景恢复画布尺寸
            if (backgroundType == TYPE_IMAGE) {
                canvasWidth = 720;
                canvasHeight = 1280;
            }
            backgroundConfig.absorbColor = AppSettings.colorToHex(absorbColor);
            EditorActivity editor = ((EditorActivity.EditorBackgroundCallback) callback).editor;
            // The editor's record takes this same BackgroundConfig object, not a copy.
            editor.backgroundRecord.config = backgroundConfig;
            if (backgroundConfig != null) {
                // Stencil and image types hide the editor's color options; none, gallery, picker,
                // solid-color and gradient types show them.
                if (backgroundConfig.backgroundType >= TYPE_STENCIL) {
                    editor.colorOptionView.setVisibility(View.GONE);
                } else {
                    editor.colorOptionView.setVisibility(View.VISIBLE);
                }
            }
            editor.toolbarView.setVisibility(View.VISIBLE);
            View view = editor.previewContainer;
            // The preview container must have FrameLayout params; its height goes back to wrap
            // content and its width to match parent.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(layoutParams);
            editor.pendingBackground = null;
            editor.topBarView.setVisibility(View.VISIBLE);
            editor.bottomBarView.setVisibility(View.VISIBLE);
            editor.menuView.setVisibility(View.VISIBLE);
            EditorPanel panel = editor.editorCanvas;
            if (panel != null) {
                // selectedItem is cast to FilterHolder. The layer is hidden when that item's
                // status is 8 and shown otherwise, including when nothing is selected.
                FilterDetail item = (FilterHolder) panel.selectedItem;
                editor.backgroundApplied = true;
                if (item != null) {
                    int status = item.status;
                    editor.layerVisible = status != 8;
                    editor.setLayerHidden(status == 8);
                } else {
                    editor.setLayerHidden(false);
                }
            }
        }
    }
}
