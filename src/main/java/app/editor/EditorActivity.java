/*
 * Sets up the canvas view, a white background layer and the change callbacks that redraw the
 * canvas, then loads the intent's image as the cut-out layer. Every cut-out picture goes through
 * applyImagePath, which decodes the file, creates the FilterHolder and CutoutElement on the first
 * call and reuses them afterwards. Tool panels are fragments in editor_panel_container tagged
 * PANEL_TAG, or the background sheet dialog. They call back through the handle objects these
 * getters return. The canvas size (cutoutView.canvasWidth/Height) is shared by placement, ratio
 * changes, new background layers and saving. Saving renders on the UI thread, writes on the IO
 * executor, and posts the outcome back to the save screen.
 */
package app.editor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.fenvaro.cutoutfilterlib.filter.ImageFilterFx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import aa.EditorLauncher;
import app.background.NewBackgroundFragment;
import app.background.RadioFragment;
import app.background.SaveResultFragment;
import app.background.StickerFragment;
import app.background.StrokeFragment;
import app.background.TextFragment;
import app.background.TransparencyFragment;
import app.callback.BackgroundCallback;
import app.canvas.EditorCanvas;
import app.cutout.adapter.EditorUiController;
import app.cutout.intent.PhotoCutoutLauncher;
import app.data.BackgroundConfig;
import app.filter.FilterHolder;
import app.host.BackgroundHost;
import app.host.EditorCallback;
import app.host.SaveResultHost;
import app.host.TransparencyProvider;
import app.job.CutoutTask;
import app.layer.ToolImage;
import app.listener.ShopHost;
import app.listener.ShopListener;
import app.listener.SureListener;
import app.model.EditorModel;
import app.worker.TaskExecutor;
import belbenor.cutout.photoeditor.R;
import cutout.CutoutElement;
import editor.EditorStrokeCallback;
import element.Element;
import element.ImageElement;
import host.RadioSession;
import k5.ImageSource;
import layer.BackgroundLayer;
import listener.StrokeCallback;
import model.RadioSelection;
import model.StickerItem;
import widget.CutoutView;
import x4.CutoutResult;

/**
 * The editor screen: the cut-out over its background on the canvas,
 * the tool panels (background, stroke, ratio, opacity, text, stickers), saving the composed picture
 * to the gallery with the save screen, and the cutout hooks that SolsaRexBackgroundActivity fills
 * (cut the photo or a layer again).
 */
public class EditorActivity extends AppCompatActivity implements BackgroundHost, SureListener, ShopListener, ShopHost {
    /**
     * Request codes that onActivityResult uses to tell the background-photo pick from the
     * photo-to-cut pick.
     */
    public static final int REQUEST_BACKGROUND_PHOTO = 171;
    public static final int REQUEST_CUTOUT_PHOTO = 172;
    /**
     * The tag lets onBackPressed find an open tool panel and close it before leaving the screen.
     */
    private static final String PANEL_TAG = "editor_panel";
    /**
     * Static, so every instance of the activity shares this one thread. Gallery writes therefore
     * run one at a time, in the order they are started.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    public boolean lightStatusBar = true;
    public boolean darkStatusBar;
    /**
     * Read from the launching intent and handed to the holder on every applyImagePath call, so it
     * must be set before the first picture loads.
     */
    public CutoutResult currentCutoutResult;
    public EditorCanvas editorCanvas = new EditorCanvas();
    public String pendingSaveName;
    public EditorUiController uiController = new EditorUiController();
    public boolean cutoutRunning;
    public boolean pendingSave;
    public Pair<Class<ImageFilterFx>, Object> filterPair;
    public Bitmap editorCanvasCache;
    public EditorModel editorModel = new EditorModel();
    public BackgroundRecord backgroundRecord = new BackgroundRecord();
    public RadioSelectionHolder radioSelectionHolder = new RadioSelectionHolder();
    public Timeline timeline = new Timeline();
    public PanelSwitcher panelSwitcher = new PanelSwitcher();
    public TextStylePanel textStylePanel = new TextStylePanel();

    public View colorOptionView;
    public View toolbarView;
    public View topBarView;
    public View bottomBarView;
    public View menuView;
    public View previewContainer;
    public View bottomPanel;
    public View inputLayout;
    public View imageToolsPanel;
    public View canvasPanel;
    public View defaultPanel;
    public View loadingView;

    public CutoutView cutoutView;
    public BackgroundLayer backgroundLayer;
    public CutoutElement cutoutLayer;
    public CutoutElement currentElement;
    public FilterHolder cutoutHolder;
    public Object pendingBackground;
    public Fragment saveFragment;
    public SaveResultHost saveResultHost;
    public Activity hostActivity;
    public model.CutoutStencil selectedStencil;
    public model.BackgroundItem selectedBackground;
    public ImageSource imageInfo;
    public CutoutTask.Listener cutoutListener;
    public Object currentSticker;

    public boolean backgroundApplied;
    public boolean layerVisible = true;
    /**
     * While true, a colour picked on the canvas also repaints the background layer (see
     * onColorPicked). closeBackground clears it.
     */
    public boolean colorPicking;
    public boolean pickingPhoto;
    public boolean strokeEdited;
    public boolean textEditing;
    public boolean waitingForLayout;
    /**
     * The last colour picked on the canvas, white until a pick. The stroke panel receives it as
     * key_absorb_color.
     */
    public int pickedColor = Color.WHITE;
    public int editMode;
    public int lastVisibleHeight;
    public int keyboardHeight;

    /**
     * Each handle is created once per activity, and its getter always returns that same instance.
     * getPendingCallback shares editorCallback with getEditorCallback.
     */
    private final EditorBackgroundCallback backgroundCallback = new EditorBackgroundCallback(this);
    private final EditorCallbackImpl editorCallback = new EditorCallbackImpl(this);
    private final EditorHost radioSession = new EditorHost(this);
    private final EditorHostBinder transparencyProvider = new EditorHostBinder(this);
    private final EditorStrokeCallback strokeCallback = new EditorStrokeCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        hostActivity = this;
        topBarView = findViewById(R.id.editor_top_bar);
        menuView = findViewById(R.id.editor_save);
        toolbarView = findViewById(R.id.editor_tools);
        bottomBarView = findViewById(R.id.editor_bottom_bar);
        bottomPanel = findViewById(R.id.editor_panel_container);
        previewContainer = findViewById(R.id.editor_preview);
        colorOptionView = findViewById(R.id.editor_color_option);
        inputLayout = findViewById(R.id.editor_text_input);
        loadingView = findViewById(R.id.editor_loading);
        // The main tool row is the default row that PanelSwitcher shows and hides.
        defaultPanel = toolbarView;
        imageToolsPanel = findViewById(R.id.editor_image_tools);
        canvasPanel = findViewById(R.id.editor_canvas_tools);
        cutoutView = findViewById(R.id.editor_canvas);

        // Built at the canvas size known in onCreate and filled white below.
        // prepareBackgroundLayer repeats this wiring only when the field is null.
        backgroundLayer = new BackgroundLayer(cutoutView.canvasWidth, cutoutView.canvasHeight);
        backgroundLayer.onChanged = cutoutView::invalidate;
        cutoutView.backgroundLayer = backgroundLayer;
        // Every colour picked on the canvas goes to onColorPicked, which records it and, while
        // picking, repaints the background.
        cutoutView.colorPickListener = this::onColorPicked;
        editorModel.backgroundLayer = backgroundLayer;
        editorModel.onRefresh = cutoutView::invalidate;
        // The save button is enabled once anything has changed or a cut-out layer exists. Each
        // refresh of the controller re-evaluates this.
        uiController.onRefresh = () -> menuView.setEnabled(uiController.changed || cutoutLayer != null);
        // Installed by runCutoutTask only on tasks that have no listener of their own.
        cutoutListener = new CutoutTask.Listener() {
            @Override
            public void onProgress(CutoutTask task, int percent) {
                // Loading stays visible below 100 percent and hides at 100.
                showLoading(percent < 100);
            }

            @Override
            public void onTaskDone(CutoutTask task) {
                showLoading(false);
                // A task with no saved file only hides loading. Otherwise its file replaces the
                // layer's picture in place through applyImage.
                if (task.savedPath != null) {
                    applyImage(task.savedPath, false);
                }
            }
        };

        findViewById(R.id.editor_home).setOnClickListener(v -> goHome());
        menuView.setOnClickListener(v -> save());
        findViewById(R.id.editor_tool_background).setOnClickListener(v -> showBackgroundPanel(false));
        findViewById(R.id.editor_tool_stroke).setOnClickListener(v -> showPanel(new StrokeFragment()));
        findViewById(R.id.editor_tool_ratio).setOnClickListener(v -> showPanel(new RadioFragment()));
        findViewById(R.id.editor_tool_opacity).setOnClickListener(v -> showPanel(new TransparencyFragment()));
        findViewById(R.id.editor_tool_text).setOnClickListener(v -> showPanel(new TextFragment()));
        findViewById(R.id.editor_tool_sticker).setOnClickListener(v -> showPanel(new StickerFragment()));
        // Cut again: the layer from its photo with its cutout state, else the layer's own picture; with no layer, a photo.
        findViewById(R.id.editor_tool_cutout).setOnClickListener(v -> {
            if (cutoutHolder == null) {
                // The chosen photo returns in onActivityResult under REQUEST_CUTOUT_PHOTO.
                PhotoCutoutLauncher.openGallery(this, null, REQUEST_CUTOUT_PHOTO);
            } else if (cutoutHolder.cutoutResult != null) {
                // Both branches reload resultPath. onHolderChanged recentres the layer, while
                // onHolderRefresh keeps its place.
                onHolderChanged(cutoutHolder);
            } else {
                onHolderRefresh(cutoutHolder);
            }
        });
        // Listens to every global layout of the whole window, which is where the keyboard height
        // can be seen.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));
        cutoutView.addOnLayoutChangeListener(new LayoutChangeListener(this));

        Intent intent = getIntent();
        // Read before the image path below, because applyImagePath passes it on to the holder.
        currentCutoutResult = EditorLauncher.readResult(intent);
        backgroundLayer.setColor(Color.WHITE);
        String path = intent.getStringExtra(EditorLauncher.KEY_IMAGE_PATH);
        // With no path there is no cut-out layer until a photo is picked through the cutout tool.
        if (!TextUtils.isEmpty(path)) {
            applyImagePath(path, false, false);
        }
        // Checking savedInstanceState keeps a recreated activity from opening the background sheet
        // a second time.
        if (savedInstanceState == null && intent.getBooleanExtra("key_is_show_background_fragment", false)) {
            showBackgroundPanel(true);
        }
    }

    // ---- the cutout hooks (SolsaRexBackgroundActivity shows the cutout dialog in them) ----

    /** A newly picked photo: it becomes the cut-out layer as it is. */
    public void onImageUri(Uri uri) {
        // copyToCache may return the uri string itself; decode opens a string containing "://"
        // through the content resolver.
        applyImagePath(copyToCache(uri), false, false);
    }

    /** The user asked to cut a layer again. */
    public void onHolderChanged(FilterHolder holder) {
        // A holder with no resultPath is ignored, and the layer stays as it is.
        if (holder.resultPath != null) {
            applyImagePath(holder.resultPath, false, false);
        }
    }

    /** A layer's cut-out changed on disk: it is shown again. */
    public void onHolderRefresh(FilterHolder holder) {
        if (holder.resultPath != null) {
            applyImage(holder.resultPath, false);
        }
    }

    /** Back to the home screen. */
    public void goHome() {
        finish();
    }

    /**
     * The picture at path (a cut-out PNG) becomes the cut-out layer, centred on the canvas; with
     * keepPosition the layer keeps its place, with select it becomes the current element.
     */
    public void applyImagePath(String path, boolean keepPosition, boolean select) {
        // A file that cannot be read shows the toast and changes nothing, so the previous layer
        // stays.
        Bitmap bitmap = decode(path);
        if (bitmap == null) {
            Toast.makeText(this, R.string.editor_image_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The holder is created only once and reused for every later picture, so its onChanged
        // hook is installed only once.
        if (cutoutHolder == null) {
            cutoutHolder = new FilterHolder();
            // A new picture of the layer (a cut made again) shows on the canvas.
            cutoutHolder.onChanged = () -> {
                cutoutLayer.bitmap = cutoutHolder.bitmap;
                cutoutView.invalidate();
            };
        }
        // Path, cutout result and bitmap are all replaced together, so the holder always describes
        // the picture shown.
        cutoutHolder.resultPath = path;
        cutoutHolder.setCutoutResult(currentCutoutResult);
        cutoutHolder.bitmap = bitmap;
        editorCanvas.selectedItem = cutoutHolder;
        imageInfo = new ImageSource(cutoutHolder.getSourceUri(), path);
        // The first picture goes to index 0 of both lists, ahead of the stickers that addSticker
        // appends. The timeline holds editorCanvas here, not the element.
        if (cutoutLayer == null) {
            cutoutLayer = new CutoutElement(bitmap, cutoutHolder);
            cutoutLayer.cutoutView = cutoutView;
            cutoutView.elements.add(0, cutoutLayer);
            timeline.items.add(0, editorCanvas);
        } else {
            cutoutLayer.bitmap = bitmap;
        }
        if (!keepPosition) {
            // Fits the picture into 80% of the canvas; see placeCentred for the numbers.
            placeCentred(cutoutLayer, bitmap, 0.8F);
        }
        currentElement = cutoutLayer;
        // currentElement is always set; select also marks the layer as current in the view.
        if (select) {
            cutoutView.setCurrentElement(cutoutLayer);
        }
        timeline.selectedItem = editorCanvas;
        // Marking a change enables the save button through the onRefresh hook set in onCreate.
        uiController.changed = true;
        uiController.refresh();
        cutoutView.invalidate();
    }

    /** The picture at path replaces the cut-out layer's picture in place. */
    public void applyImage(String path, boolean select) {
        // Same as applyImagePath with keepPosition true, so the new picture takes the old bounds.
        applyImagePath(path, true, select);
    }

    /** Runs the filter task of a layer; its result replaces the layer's picture. */
    public void runCutoutTask(CutoutTask task) {
        // A task with its own listener keeps it, and then this activity does not hide the loading
        // view for it.
        if (task.listener == null) {
            task.listener = cutoutListener;
            task.progressListener = cutoutListener;
        }
        startTask(task);
    }

    public void startTask(CutoutTask task) {
        showLoading(true);
        // Loading stays visible until the task's listener reports 100 percent or completion.
        TaskExecutor.execute(task);
    }

    // ---- background ----

    public void prepareBackgroundLayer() {
        if (backgroundLayer == null) {
            backgroundLayer = new BackgroundLayer(cutoutView.canvasWidth, cutoutView.canvasHeight);
            backgroundLayer.onChanged = cutoutView::invalidate;
            cutoutView.backgroundLayer = backgroundLayer;
            editorModel.backgroundLayer = backgroundLayer;
        }
    }

    public void applyBackgroundLayer(BackgroundLayer layer) {
        // The new layer takes the current canvas size, and the field, the view and the model
        // switch to it together so they draw and save the same layer.
        layer.width = cutoutView.canvasWidth;
        layer.height = cutoutView.canvasHeight;
        layer.onChanged = cutoutView::invalidate;
        backgroundLayer = layer;
        cutoutView.backgroundLayer = layer;
        editorModel.backgroundLayer = layer;
        onBackgroundChanged(true);
    }

    public void applyBackgroundImage(model.BackgroundItem item, boolean keepRatio) {
        Bitmap bitmap = decode(item.localPath);
        if (bitmap == null) {
            return;
        }
        // The ratio changes before the layer is built, so the layer takes the new canvas size.
        // Example: a 1080×1920 item gives 0.5625. A size of 0 skips the change.
        if (!keepRatio && item.width > 0 && item.height > 0) {
            backgroundCallback.changeRatio((float) item.width / item.height, false);
        }
        editorModel.backgroundPath = item.localPath;
        editorModel.backgroundSource = bitmap;
        selectedBackground = item;
        applyBackgroundLayer(editorModel.createBackgroundLayer(bitmap));
    }

    /** A downloaded stencil: its background picture fills the canvas, at the stencil's size. */
    public void applyStencil(model.CutoutStencil stencil, boolean keepRatio) {
        // An unreadable picture still applies the stencil's canvas size and selection; only the
        // background stays as it was.
        Bitmap bitmap = decode(stencil.secondaryPath);
        if (!keepRatio && stencil.cutoutWidth > 0 && stencil.cutoutHeight > 0) {
            cutoutView.setCanvasSize(stencil.cutoutWidth, stencil.cutoutHeight);
        }
        selectedStencil = stencil;
        if (bitmap != null) {
            editorModel.backgroundPath = stencil.secondaryPath;
            editorModel.backgroundSource = bitmap;
            applyBackgroundLayer(editorModel.createBackgroundLayer(bitmap));
        }
        if (cutoutLayer != null && cutoutLayer.bitmap != null) {
            // The layer is recentred because the canvas size may have just changed.
            placeCentred(cutoutLayer, cutoutLayer.bitmap, 0.8F);
        }
    }

    public void showLayerControls(boolean show) {
        colorOptionView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void onBackgroundChanged(boolean changed) {
        // The changed argument is not read; every call marks the editor changed.
        backgroundApplied = true;
        uiController.changed = true;
        uiController.refresh();
        cutoutView.invalidate();
    }

    /** Hides the cut-out (while a colour is picked from the picture) or shows it again. */
    public void setLayerHidden(boolean hidden) {
        layerVisible = !hidden;
        if (cutoutLayer != null) {
            // The layer is only hidden, so its bounds and picture are kept for when it shows
            // again.
            cutoutLayer.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        cutoutView.invalidate();
    }

    public Element getCurrentElement() {
        // Falls back to the view's current element while the activity has none recorded.
        return currentElement != null ? currentElement : cutoutView.currentElement;
    }

    public void setMenuVisible(boolean visible) {
        menuView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPanelVisible(boolean visible) {
        bottomPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTopBarVisible(boolean visible) {
        topBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void refreshEditor(boolean changed) {
        if (changed) {
            uiController.changed = true;
            uiController.refresh();
        }
        cutoutView.invalidate();
    }

    public void invalidateEditor() {
        cutoutView.invalidate();
    }

    public void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Ends typing a text: the typed text becomes a text sticker on the canvas. */
    public void finishTextInput() {
        textEditing = false;
        // Text that is empty after trimming adds nothing, but the field and currentSticker are
        // still cleared.
        String text = ((EditText) inputLayout).getText().toString().trim();
        if (!text.isEmpty()) {
            android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(96F);
            paint.setColor(textStylePanel.color);
            paint.setTypeface(textStylePanel.typeface);
            android.graphics.Rect rect = new android.graphics.Rect();
            paint.getTextBounds(text, 0, text.length(), rect);
            // The bitmap is the text bounds plus an 8 px margin on each side: 300×100 bounds give
            // 316×116. Math.max keeps both sides at least 1, which createBitmap requires.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, rect.width() + 16), Math.max(1, rect.height() + 16), Bitmap.Config.ARGB_8888);
            // Shifting by rect.left and rect.top, where top is negative above the baseline, puts
            // the glyph box's corner at (8, 8).
            new android.graphics.Canvas(bitmap).drawText(text, 8 - rect.left, 8 - rect.top, paint);
            addSticker(bitmap, null);
        }
        ((EditText) inputLayout).setText("");
        currentSticker = null;
    }

    // ---- panels ----

    private void showBackgroundPanel(boolean fromShop) {
        NewBackgroundFragment fragment = new NewBackgroundFragment();
        Bundle args = new Bundle();
        // With no recorded background the sheet gets no type or position keys and opens on its own
        // defaults.
        BackgroundConfig config = backgroundRecord.config;
        if (config != null) {
            args.putInt("key_background_type", config.backgroundType);
            args.putInt("key_background_position", config.backgroundPosition);
            args.putInt("key_background_title_position", config.titlePosition);
            args.putString("key_absorb_color", config.absorbColor);
        }
        // The canvas ratio, unless the shop item brought its own (key_radio_size from the cutout library).
        args.putFloat("key_radio_size", (float) cutoutView.canvasWidth / cutoutView.canvasHeight);
        if (fromShop && getIntent().getExtras() != null) {
            args.putAll(getIntent().getExtras());
            args.putBoolean("key_is_firstFromBackground", true);
        }
        // The blur amount is passed on so the sheet's blur slider starts where the model is.
        args.putInt("key_gallery_blur_value", editorModel.blurValue);
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "mNewBackgroundFragment");
    }

    private void showPanel(Fragment fragment) {
        if (fragment instanceof RadioFragment) {
            Bundle args = new Bundle();
            args.putInt("key_screen_width", getResources().getDisplayMetrics().widthPixels);
            args.putInt("key_screen_height", getResources().getDisplayMetrics().heightPixels);
            RadioSelection selection = radioSelectionHolder.selection;
            // With no earlier choice the ratio panel opens at position 0, id position -1 and style
            // 0.
            args.putInt("key_radio_position", selection != null ? selection.radioPosition : 0);
            args.putInt("key_radio_id_position", selection != null ? selection.radioIdPosition : -1);
            args.putInt("key_radio_style", selection != null ? selection.radioStyle : 0);
            args.putFloat("key_radio_width", cutoutView.canvasWidth);
            args.putFloat("key_radio_height", cutoutView.canvasHeight);
            fragment.setArguments(args);
        } else if (fragment instanceof TransparencyFragment) {
            Bundle args = new Bundle();
            // With no cut-out layer the opacity panel starts at 255, fully opaque.
            args.putInt("key_transparent_value", cutoutHolder != null ? cutoutHolder.alpha : 255);
            fragment.setArguments(args);
        } else if (fragment instanceof StrokeFragment) {
            Bundle args = new Bundle();
            args.putInt("key_stroke_position", 0);
            args.putInt("key_stroke_color_position", -1);
            args.putInt("key_absorb_color", pickedColor);
            fragment.setArguments(args);
        }
        // Mode 1 while a panel is open; removeFragment sets it back to 0 and shows the tool row
        // again.
        editorCanvas.mode = 1;
        toolbarView.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.editor_panel_container, fragment, PANEL_TAG).commit();
    }

    @Override
    public void removeFragment(Fragment fragment) {
        // commitAllowingStateLoss lets a panel close even after the activity state is saved, where
        // commit would throw.
        if (fragment != null && fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        editorCanvas.mode = 0;
        toolbarView.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeFragment(Fragment fragment) {
        removeFragment(fragment);
    }

    /** The ratio panel closed: the canvas takes the chosen size. */
    @Override
    public void onRadioDone(Fragment fragment) {
        RadioSelection selection = radioSelectionHolder.selection;
        if (selection != null) {
            float ratio = selection.ratio;
            // An id-photo style takes its spec's ratio. Otherwise a positive radioSpec ratio wins,
            // else the selection's own ratio is used.
            if (selection.radioStyle != 0 && selection.idPhotoSpec != null) {
                ratio = selection.idPhotoSpec.ratio;
            } else if (selection.radioSpec != null && selection.radioSpec.ratio > 0) {
                ratio = selection.radioSpec.ratio;
            }
            // changeRatio ignores ratios that are 0 or less, NaN or infinite, so the canvas then
            // keeps its size.
            backgroundCallback.changeRatio(ratio, false);
        }
        removeFragment(fragment);
    }

    @Override
    public BackgroundCallback getBackgroundCallback() {
        return backgroundCallback;
    }

    @Override
    public EditorCallback getEditorCallback() {
        return editorCallback;
    }

    @Override
    public TransparencyProvider getTransparencyProvider() {
        return transparencyProvider;
    }

    @Override
    public RadioSession getRadioSession() {
        return radioSession;
    }

    @Override
    public StrokeCallback getStrokeCallback() {
        return strokeCallback;
    }

    @Override
    public EditorCallback getPendingCallback() {
        return editorCallback;
    }

    @Override
    public void onStickerSure(StickerFragment fragment) {
        removeFragment(fragment);
    }

    /** A sticker picked on a sticker page goes onto the canvas. */
    @Override
    public void onStickerSelected(StickerItem sticker) {
        if (sticker != null) {
            addSticker(decode(sticker.localPath), sticker.localPath);
        }
    }

    /**
     * Stickers fit into 30% of the canvas, centred, and become the current element. A file that
     * cannot be read adds nothing.
     */
    private void addSticker(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        ImageElement element = new ImageElement(bitmap);
        placeCentred(element, bitmap, 0.3F);
        cutoutView.elements.add(element);
        cutoutView.setCurrentElement(element);
        ToolImage toolImage = new ToolImage(bitmap, path);
        // The timeline records a ToolImage for the sticker, not the element itself, and selects
        // it.
        timeline.items.add(toolImage);
        timeline.selectedItem = toolImage;
        refreshEditor(true);
    }

    // ---- saving ----

    /** Saves the composed canvas as a PNG into the gallery and shows the save screen. */
    public void save() {
        // A second tap while saving does nothing. The flag clears only when back closes the save
        // screen.
        if (editorModel.saving) {
            return;
        }
        editorModel.saving = true;
        setSaveMode(true);
        final int width = cutoutView.canvasWidth;
        final int height = cutoutView.canvasHeight;
        // The picture is rendered on the UI thread before the hand-off, so the IO thread only
        // compresses and writes it.
        final Bitmap picture = cutoutView.render(width, height);
        SaveResultFragment fragment = new SaveResultFragment();
        saveFragment = fragment;
        saveResultHost = fragment;
        // commitNow attaches the save screen at once, so it exists when the write result arrives
        // and the cast below holds.
        getSupportFragmentManager().beginTransaction().replace(R.id.editor_save_container, fragment).commitNow();
        final int size = getResources().getDisplayMetrics().widthPixels;
        IO.execute(() -> {
            final Uri uri = writeToGallery(picture);
            runOnUiThread(() -> {
                // A destroyed activity or a cleared host drops the result.
                if (isDestroyed() || saveResultHost == null) {
                    return;
                }
                SaveResultFragment screen = (SaveResultFragment) saveFragment;
                if (uri != null) {
                    screen.savedUri = uri;
                    saveResultHost.loadSavedImage(size);
                } else {
                    saveResultHost.showSaveFailed(size, null);
                }
            });
        });
    }

    private Uri writeToGallery(Bitmap picture) {
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        // Without a chosen name the file is cutout_ followed by the current milliseconds, with
        // .png added.
        String name = (pendingSaveName != null ? pendingSaveName : "cutout_" + System.currentTimeMillis()) + ".png";
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Cutout");
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // A missing stream or a failed compress deletes the new entry, so no empty picture
                // stays in the gallery.
                if (out == null || !picture.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    resolver.delete(uri, null, null);
                    return null;
                }
            }
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The save screen covers the editor while it shows. */
    public void setSaveMode(boolean saving) {
        // The save container covers the editor while the top and bottom bars are hidden.
        findViewById(R.id.editor_save_container).setVisibility(saving ? View.VISIBLE : View.GONE);
        topBarView.setVisibility(saving ? View.GONE : View.VISIBLE);
        bottomBarView.setVisibility(saving ? View.GONE : View.VISIBLE);
    }

    public void releaseResources() {
        // Empties the canvas and timeline and drops both cached bitmaps; the activity keeps its
        // fields.
        cutoutView.elements.clear();
        timeline.items.clear();
        editorCanvasCache = null;
        editorModel.backgroundSource = null;
    }

    // ---- results ----

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CUTOUT_PHOTO && resultCode == RESULT_OK && data != null) {
            // Only the first uri returned by the picker is used.
            ArrayList<Uri> uris = data.getParcelableArrayListExtra("key-select-uris");
            if (uris != null && !uris.isEmpty()) {
                onImageUri(uris.get(0));
            }
        }
        if (requestCode == REQUEST_BACKGROUND_PHOTO) {
            // Cleared for any result, including a cancel.
            pickingPhoto = false;
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> paths = data.getStringArrayListExtra("key-select-paths");
                String path = paths != null && !paths.isEmpty() ? paths.get(0) : null;
                // decode returns null for a null path, so an empty result changes nothing.
                Bitmap bitmap = decode(path);
                if (bitmap != null) {
                    editorModel.backgroundPath = path;
                    editorModel.backgroundSource = bitmap;
                    applyBackgroundLayer(editorModel.createBackgroundLayer(bitmap));
                    // the background sheet, still open, now holds a photo (type 2): its blur slider shows
                    NewBackgroundFragment sheet = (NewBackgroundFragment) getSupportFragmentManager().findFragmentByTag("mNewBackgroundFragment");
                    // The sheet is updated only while its view exists.
                    if (sheet != null && sheet.getView() != null) {
                        sheet.backgroundType = 2;
                        sheet.updateSeekBarVisibility(2);
                        sheet.adapter.setSelection(sheet.titlePosition, sheet.backgroundPosition);
                        sheet.refreshSelection();
                    }
                }
            }
        }
    }

    private void onColorPicked(int color) {
        pickedColor = color;
        // Outside colour picking a pick only records the colour.
        if (colorPicking && backgroundLayer != null) {
            backgroundLayer.setColor(color);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the save screen, then an open tool panel, and only then leaves the
        // screen.
        if (findViewById(R.id.editor_save_container).getVisibility() == View.VISIBLE) {
            setSaveMode(false);
            editorModel.saving = false;
            return;
        }
        Fragment panel = getSupportFragmentManager().findFragmentByTag(PANEL_TAG);
        if (panel != null) {
            removeFragment(panel);
            return;
        }
        super.onBackPressed();
    }

    // ---- helpers ----

    private void placeCentred(Element element, Bitmap bitmap, float fraction) {
        float canvasW = cutoutView.canvasWidth;
        float canvasH = cutoutView.canvasHeight;
        // The smaller scale keeps the whole picture inside the fraction. Canvas 1000×1000, picture
        // 500×250, fraction 0.8: scale min(1.6, 3.2) = 1.6, so 800×400 at (100, 300, 900, 700).
        // Small pictures are scaled up as well.
        float scale = Math.min(canvasW * fraction / bitmap.getWidth(), canvasH * fraction / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        element.bounds.set((canvasW - w) / 2, (canvasH - h) / 2, (canvasW + w) / 2, (canvasH + h) / 2);
    }

    /** The picture at path (a file path or a content/file uri), or null. */
    protected Bitmap decode(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // A string containing "://" is treated as a uri and anything else as a file path.
        try (InputStream in = path.contains("://") ? getContentResolver().openInputStream(Uri.parse(path))
                : new java.io.FileInputStream(path)) {
            // BitmapFactory returns null for data it cannot decode, and any exception also gives
            // null.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** A copy of the picture at uri in the cache folder, for the tools that need a file. */
    private String copyToCache(Uri uri) {
        // Each copy gets a new millisecond name, so earlier copies are not overwritten.
        File file = new File(getCacheDir(), "editor_" + System.currentTimeMillis() + ".png");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            // If the copy fails, the uri string is returned so decode can still open it through
            // the content resolver.
            return uri.toString();
        }
    }

    // ---- the handles the panels hold ----

    /** The background panel's handle. */
    public static class EditorBackgroundCallback implements BackgroundCallback {
        public final EditorActivity editor;

        public EditorBackgroundCallback(EditorActivity editor) {
            this.editor = editor;
        }

        @Override
        public void closeBackground(int backgroundType) {
            // Closing the sheet ends colour picking, shows the cut-out and the save button again,
            // and shows the layer controls only for background type 3.
            editor.colorPicking = false;
            editor.cutoutView.resetTouch();
            editor.setLayerHidden(false);
            editor.setMenuVisible(true);
            editor.showLayerControls(backgroundType == 3);
        }

        /** The canvas takes width/height = ratio, keeping its larger side. */
        @Override
        public void changeRatio(float ratio, boolean fromStencil) {
            // Ratios that are 0 or less, NaN or infinite leave the canvas unchanged.
            if (ratio <= 0 || Float.isNaN(ratio) || Float.isInfinite(ratio)) {
                return;
            }
            // Keeps the long side: with a 1080×1920 canvas, ratio 0.75 gives 1440×1920 and 1.5
            // gives 1920×1280.
            int longSide = Math.max(editor.cutoutView.canvasWidth, editor.cutoutView.canvasHeight);
            if (ratio <= 1F) {
                editor.cutoutView.setCanvasSize(Math.round(longSide * ratio), longSide);
            } else {
                editor.cutoutView.setCanvasSize(longSide, Math.round(longSide / ratio));
            }
            // The layer is recentred at 80% of the new size, so its earlier position and scale are
            // lost.
            if (editor.cutoutLayer != null && editor.cutoutLayer.bitmap != null) {
                editor.placeCentred(editor.cutoutLayer, editor.cutoutLayer.bitmap, 0.8F);
            }
            editor.invalidateEditor();
        }
    }

    /** The save screen's and sticker panel's handle. */
    public static class EditorCallbackImpl implements EditorCallback {
        public final EditorActivity editor;

        public EditorCallbackImpl(EditorActivity editor) {
            this.editor = editor;
        }
    }

    /** The ratio panel's handle. */
    public static class EditorHost implements RadioSession {
        public final EditorActivity editor;

        public EditorHost(EditorActivity editor) {
            this.editor = editor;
        }
    }

    /** The text colour popup's handle. */
    public static class ToolOwner {
        public final EditorActivity editor;

        public ToolOwner(EditorActivity editor) {
            this.editor = editor;
        }
    }

    /** The shop item observers' handle. */
    public static class EditorItemOwner {
        public final EditorActivity editor;

        public EditorItemOwner(EditorActivity editor) {
            this.editor = editor;
        }
    }

    /** The background the panel chose last. */
    public static class BackgroundRecord {
        public BackgroundConfig config;
    }

    /** The canvas size the ratio panel chose last. */
    public static class RadioSelectionHolder {
        public RadioSelection selection;
    }

    /** The layers of the picture in order (the canvas with the cut-out, then the stickers) and the selected one. */
    public static class Timeline {
        /**
         * Points at editorCanvas after a cut-out loads and at the newest ToolImage after a sticker
         * is added.
         */
        public Object selectedItem;
        public final List<Object> items = new ArrayList<>();
    }

    /** Shows one of the editor's tool rows and hides the others. */
    public class PanelSwitcher {
        public void show(View panel) {
            // Rows that are null are skipped. Passing a view that is none of these rows hides all
            // three.
            for (View row : new View[]{defaultPanel, imageToolsPanel, canvasPanel}) {
                if (row != null) {
                    row.setVisibility(row == panel ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /** The text style controls: tab 0 font, 1 colour; the colour of new texts. */
    public static class TextStylePanel {
        public int selectedTab;
        /**
         * finishTextInput draws new texts in this colour and typeface.
         */
        public int color = Color.BLACK;
        public android.graphics.Typeface typeface = android.graphics.Typeface.DEFAULT;

        public int getSelectedTab() {
            return selectedTab;
        }
    }
}
