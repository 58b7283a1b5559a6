/*
 * Shows one background group's items in a RecyclerView and applies a tapped item to the editor.
 * The item's type picks its row: stencil and background-resource items get an image row, and every
 * other item gets a colour row. Image rows load a local file or a server thumbnail through Glide
 * request templates that the constructor builds once. Both holders send clicks to the static
 * applyItemClick. It climbs from the adapter's listener to the owning NewBackgroundFragment,
 * records the tapped group, position and type there, and then either changes the editor's
 * background layer or starts a download whose observer receives the group's items and indices.
 * Selection borders follow each item's selected flag.
 */
package app.cutout.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.background.ColorPopupWindow;
import app.background.MultiDownloadObserver;
import app.background.NewBackgroundFragment;
import app.background.SingleDownloadObserver;
import app.editor.EditorToolCallback;
import config.ServerConfig;
import app.callback.BackgroundCallback;
import app.editor.EditorActivity;
import element.Element;
import element.ImageElement;
import app.gradient.GradientConfig;
import layer.BackgroundLayer;
import cutout.CutoutElement;
import app.data.BackgroundCategory;
import app.data.BackgroundItem;
import app.cutout.intent.PhotoCutoutLauncher;
import com.bumptech.glide.load.MultiTransformation;
import model.CutoutStencil;
import app.settings.AppSettings;
import util.AppUtils;
import widget.CutoutView;

import belbenor.cutout.photoeditor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.cutoutbackgroud.view.BackgroundImageView;
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the items of one background group. Types 5 (stencil) and 6 (background resource) use
 * the image row layout. Every other type uses the colour row layout. Clicks are routed to the
 * owning NewBackgroundFragment through applyItemClick.
 */
public final class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by the settings lookup in onBindViewHolder, and used by the constructor to build every
     * Glide template.
     */
    public Context context;
    /**
     * CenterCrop followed by RoundedCorners of bg_radius, applied to both smallRequest and
     * largeRequest, so the two kinds of thumbnail are cropped and rounded alike.
     */
    public com.bumptech.glide.request.RequestOptions requestOptions;
    /**
     * Template for stencil and background-resource thumbnails, fixed to an itemSize square, with
     * ic_background_shape as both placeholder and error image. Each bind supplies its model
     * through load.
     */
    public RequestBuilder smallRequest;
    /**
     * Read on every click by applyItemClick. While it is null, taps on either row type do nothing.
     */
    public BackgroundListener listener;
    /**
     * Template like smallRequest but sized to bg_background_size. It loads the colour row's icon.
     */
    public RequestBuilder largeRequest;

    /**
     * Declares no methods, so applyItemClick reaches the group adapter only through a downcast of
     * this type.
     */
    public interface BackgroundListener {
    }

    /**
     * Raw list whose entries are cast to BackgroundItem on every bind, view-type lookup and click,
     * so an entry of another type throws ClassCastException. getItemCount treats a null list as
     * empty.
     */
    public ArrayList items = new ArrayList<>();
    public LayoutInflater inflater;
    public int selectedPosition = -1;
    public int selectionMode = 0;
    /**
     * Pixel size read from bg_background_item_size and used for both sides of smallRequest's
     * override.
     */
    public int itemSize;
    /**
     * Supplied by the caller. onBindViewHolder uses it to load iconResId into an image row whose
     * type is neither 5 nor 6.
     */
    public RequestBuilder requestBuilder;

    /**
     * Reads the dimension resources and builds the Glide templates once, so each bind only has to
     * supply a model and a target view.
     */
    public BackgroundAdapter(Context context, RequestBuilder requestBuilder) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int width = screenWidth / 6;
        this.requestBuilder = requestBuilder;
        this.itemSize = context.getResources().getDimensionPixelSize(R.dimen.bg_background_item_size);
        int radius = context.getResources().getDimensionPixelSize(R.dimen.bg_radius);
        // CenterCrop runs before RoundedCorners, so the corners are cut on the already cropped
        // square and not on the source image.
        this.requestOptions = new com.bumptech.glide.request.RequestOptions().transform(new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)));
        RequestBuilder smallBuilder = Glide.with(context).asDrawable().apply(this.requestOptions);
        int size = this.itemSize;
        // override fixes the decoded size to itemSize on both sides. Because the placeholder and
        // the error image are the same shape drawable, a failed load looks the same as a pending
        // one.
        this.smallRequest = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) smallBuilder.override(size, size)).placeholder(R.drawable.ic_background_shape)).error(R.drawable.ic_background_shape);
        RequestBuilder largeBuilder = Glide.with(context).asDrawable().apply(this.requestOptions);
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen.bg_background_size);
        // Same chain as smallRequest, but square at bg_background_size, which is a separate
        // dimension from itemSize.
        this.largeRequest = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) largeBuilder.override(dimensionPixelSize, dimensionPixelSize)).placeholder(R.drawable.ic_background_shape)).error(R.drawable.ic_background_shape);
    }

    /**
     * Types 5 and 6 map to view type 2, and every other type maps to 1. This must stay in step
     * with onCreateViewHolder, which inflates the colour layout only for 1 and the image layout for anything
     * else.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        int type = ((BackgroundItem) this.items.get(position)).type;
        // For example, type 3 gives 1 (colour row) and type 6 gives 2 (image row).
        return (type == 5 || type == 6) ? 2 : 1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks for a position in it.
        if (this.items == null || this.items.size() <= 0) {
            return 0;
        }
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class picks the branch. It agrees with getItemViewType because
        // onCreateViewHolder builds the holder from that view type.
        if (holder instanceof ColorViewHolder) {
            ColorViewHolder colorViewHolder = (ColorViewHolder) holder;
            BackgroundItem item = (BackgroundItem) this.items.get(position);
            // The icon is loaded for every colour row, including type 1 items, whose showImage is
            // hidden just below.
            this.largeRequest.load(item.iconResId).into(colorViewHolder.showImage);
            // Selected items show the border. For type 1 the circle, filled with circleColor,
            // replaces the icon.
            if (item.selected) {
                colorViewHolder.borderImage.setVisibility(View.VISIBLE);
                if (item.type == 1) {
                    colorViewHolder.circleImage.setCircleBackgroundColor(item.circleColor);
                    colorViewHolder.circleImage.setVisibility(View.VISIBLE);
                    colorViewHolder.showImage.setVisibility(View.GONE);
                    // For a selected type 1 item, the absorbing flag picks ic_color_absorption,
                    // and ic_color_absorption_finish otherwise.
                    if (item.absorbing) {
                        colorViewHolder.circleImage.setImageResource(R.drawable.ic_color_absorption);
                        return;
                    } else {
                        colorViewHolder.circleImage.setImageResource(R.drawable.ic_color_absorption_finish);
                        return;
                    }
                }
                // Both views' visibility is set on every path because holders are recycled, and
                // skipping one would leave the previous item's state on screen.
                colorViewHolder.circleImage.setVisibility(View.GONE);
                colorViewHolder.showImage.setVisibility(View.VISIBLE);
                return;
            }
            // Unselected type 1 items always get ic_color_absorption, whatever absorbing holds.
            colorViewHolder.borderImage.setVisibility(View.GONE);
            if (item.type == 1) {
                colorViewHolder.circleImage.setCircleBackgroundColor(item.circleColor);
                colorViewHolder.circleImage.setVisibility(View.VISIBLE);
                colorViewHolder.showImage.setVisibility(View.GONE);
                colorViewHolder.circleImage.setImageResource(R.drawable.ic_color_absorption);
                return;
            }
            colorViewHolder.circleImage.setVisibility(View.GONE);
            colorViewHolder.showImage.setVisibility(View.VISIBLE);
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            BackgroundItem item = (BackgroundItem) this.items.get(position);
            // Both overlays are hidden first, so a recycled holder does not keep the previous
            // item's download state. The branches below turn them on again only where needed.
            imageViewHolder.downloadIcon.setVisibility(View.GONE);
            imageViewHolder.progressText.setVisibility(View.GONE);
            int type = item.type;
            if (type == 5) {
                CutoutStencil cutoutStencil = item.stencil;
                if (cutoutStencil != null) {
                    // An item that still needs a download shows its server thumbnail and the
                    // download icon. The percentage is shown only while downloadState is 1.
                    if (cutoutStencil.status == 1) {
                        int progress = cutoutStencil.progress;
                        if (cutoutStencil.downloadState == 1) {
                            imageViewHolder.progressText.setText(progress + "%");
                            imageViewHolder.progressText.setVisibility(View.VISIBLE);
                        }
                        imageViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                        // The base URL and thumbPath are joined with no separator, so thumbPath
                        // must carry any separator that the base URL lacks.
                        String url = ServerConfig.getBaseUrl() + cutoutStencil.thumbPath;
                        this.smallRequest.load(url).into(imageViewHolder.thumbImage);
                    } else if (!TextUtils.isEmpty(cutoutStencil.localPath) && !AppSettings.preferRemoteThumbnail(this.context)) {
                        this.smallRequest.load(cutoutStencil.localPath).into(imageViewHolder.thumbImage);
                    } else {
                        String url = ServerConfig.getBaseUrl() + cutoutStencil.thumbPath;
                        this.smallRequest.load(url).into(imageViewHolder.thumbImage);
                    }
                }
            } else if (type == 6) {
                // Same rules as stencils, but using the background's thumbPath and localPath, with
                // no settings check.
                model.BackgroundItem backgroundResource = ((BackgroundItem) this.items.get(position)).image;
                if (backgroundResource != null) {
                    if (backgroundResource.cutoutBackgroundType == 1) {
                        int progress = backgroundResource.progress;
                        if (backgroundResource.downloadState == 1) {
                            imageViewHolder.progressText.setText(progress + "%");
                            imageViewHolder.progressText.setVisibility(View.VISIBLE);
                        }
                        imageViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                        String url = ServerConfig.getBaseUrl() + backgroundResource.thumbPath;
                        this.smallRequest.load(url).into(imageViewHolder.thumbImage);
                    } else {
                        if (TextUtils.isEmpty(backgroundResource.localPath)) {
                            String url = ServerConfig.getBaseUrl() + backgroundResource.thumbPath;
                            this.smallRequest.load(url).into(imageViewHolder.thumbImage);
                        } else {
                            this.smallRequest.load(backgroundResource.localPath).into(imageViewHolder.thumbImage);
                        }
                    }
                }
            } else {
                // This uses the caller's requestBuilder with the item's icon resource instead of
                // smallRequest.
                this.requestBuilder.load(item.iconResId).into(imageViewHolder.thumbImage);
            }
            // The border is set for every image row, including rows whose stencil or image model
            // is null and so got no thumbnail load.
            if (item.selected) {
                imageViewHolder.borderImage.setVisibility(View.VISIBLE);
            } else {
                imageViewHolder.borderImage.setVisibility(View.GONE);
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup viewGroup, int viewType) {
        // Any viewType other than 1 gets the image layout, matching the 2 that getItemViewType
        // returns for types 5 and 6.
        if (viewType == 1) {
            View view = this.inflater.inflate(R.layout.adapter_background_color_detail, viewGroup, false);
            return new ColorViewHolder(view);
        }
        View view = this.inflater.inflate(R.layout.adapter_background_detail, viewGroup, false);
        return new ImageViewHolder(view);
    }

    /**
     * Holds the image row's thumbnail, border, download icon and progress text. onBindViewHolder
     * toggles these per item.
     */
    public final class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView borderImage;
        public AppCompatTextView progressText;
        public AppCompatImageView thumbImage;
        public AppCompatImageView downloadIcon;

        public ImageViewHolder(View view) {
            super(view);
            AppCompatImageView thumbCircleImage = view.findViewById(R.id.cutout_adapter_img);
            this.thumbImage = view.findViewById(R.id.cutout_adapter_show);
            this.borderImage = view.findViewById(R.id.cutout_adapter_border);
            RelativeLayout mainLayout = view.findViewById(R.id.rl_cutout_shape_adapter);
            this.downloadIcon = view.findViewById(R.id.iv_background_download);
            this.progressText = view.findViewById(R.id.circle_progress);
            // The holder is the click listener for the whole row view.
            view.setOnClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // A row being removed or not yet laid out reports NO_POSITION and is skipped. The
            // click also goes through only when AppUtils.isClickAllowed(399) returns true.
            if (adapterPosition != RecyclerView.NO_POSITION && AppUtils.isClickAllowed(399)) {
                BackgroundItem item = (BackgroundItem) BackgroundAdapter.this.items.get(adapterPosition);
                BackgroundAdapter.applyItemClick(BackgroundAdapter.this, adapterPosition, item);
            }
        }
    }

    /**
     * Colour-row counterpart of ImageViewHolder, with the same click path into applyItemClick.
     */
    public final class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public BackgroundImageView circleImage;
        public AppCompatImageView borderImage;
        public AppCompatImageView showImage;

        public ColorViewHolder(View view) {
            super(view);
            this.circleImage = view.findViewById(R.id.cutout_adapter_color_img);
            this.showImage = view.findViewById(R.id.cutout_adapter_color_show);
            this.borderImage = view.findViewById(R.id.cutout_adapter_color_border);
            view.setOnClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION && AppUtils.isClickAllowed(399)) {
                BackgroundItem item = (BackgroundItem) BackgroundAdapter.this.items.get(adapterPosition);
                BackgroundAdapter.applyItemClick(BackgroundAdapter.this, adapterPosition, item);
            }
        }
    }

    // Applies the clicked item to the editor through the background panel that owns this list.
    public static void applyItemClick(BackgroundAdapter adapter, int position, BackgroundItem item) {
        // The listener must be a BackgroundCategoryAdapter.GroupViewHolder.ItemListener, and its
        // group adapter's listener a NewBackgroundFragment. Any other implementation fails
        // these casts with ClassCastException.
        BackgroundListener backgroundListener = adapter.listener;
        // Nothing happens when the adapter has no listener, or when the group adapter has none.
        if (backgroundListener != null) {
            BackgroundCategoryAdapter.AdapterListener clickListener =
                    ((BackgroundCategoryAdapter.GroupViewHolder.ItemListener) backgroundListener).groupHolder.groupAdapter.listener;
            if (clickListener != null) {
                NewBackgroundFragment backgroundFragment = (NewBackgroundFragment) clickListener;
                // The group comes from the item's categoryIndex. This value and the adapter
                // position are what setSelection, scrollToSelected and the download observers
                // receive.
                int groupIndex = item.categoryIndex;
                // stencilType is captured before backgroundType changes. The changeRatio calls below
                // pass stencilType == 5, telling the editor whether it is leaving a background
                // stencil item.
                backgroundFragment.stencilType = backgroundFragment.backgroundType;
                int type = item.type;
                backgroundFragment.backgroundPosition = groupIndex;
                backgroundFragment.titlePosition = position;
                // Type 2 only opens the photo picker, so backgroundType keeps the last applied type.
                // updateSeekBarVisibility then receives that unchanged value.
                if (type != 2) {
                    backgroundFragment.backgroundType = type;
                }
                backgroundFragment.updateSeekBarVisibility(backgroundFragment.backgroundType);
                // Cases that apply a background end with adapter.setSelection and then
                // refreshSelection. The download paths of types 5 and 6 call only setSelection,
                // and a missing network or model skips both.
                switch (type) {
                    // Type 0 resets the layer to backgroundType 0 with hasCustomImage false and
                    // redraws it.
                    case 0: {
                        BackgroundCallback callback = backgroundFragment.callback;
                        if (callback != null) {
                            callback.changeRatio(backgroundFragment.radioSize, backgroundFragment.stencilType == 5);
                        }
                        BackgroundCallback callback2 = backgroundFragment.callback;
                        if (callback2 != null) {
                            // This cast, like those in the other cases, throws ClassCastException
                            // for any BackgroundCallback other than
                            // EditorActivity.EditorBackgroundCallback.
                            EditorActivity.EditorBackgroundCallback backgroundCallback = (EditorActivity.EditorBackgroundCallback) callback2;
                            // prepareBackgroundLayer runs before backgroundLayer is read, and the
                            // read is still null-checked.
                            backgroundCallback.editor.prepareBackgroundLayer();
                            backgroundCallback.editor.showLayerControls(false);
                            BackgroundLayer backgroundLayer = backgroundCallback.editor.backgroundLayer;
                            if (backgroundLayer != null) {
                                backgroundLayer.backgroundType = 0;
                                backgroundLayer.hasCustomImage = false;
                                backgroundLayer.refresh();
                            }
                            backgroundCallback.editor.onBackgroundChanged(false);
                        }
                        backgroundFragment.adapter.setSelection(position, groupIndex);
                        backgroundFragment.refreshSelection();
                        break;
                    }
                    // Type 1 puts the current cutout into colour picking and fills the background
                    // layer with editor.pickedColor. All of it, selection included in the editor,
                    // depends on a non-null callback.
                    case 1: {
                        BackgroundCallback callback = backgroundFragment.callback;
                        if (callback != null) {
                            callback.changeRatio(backgroundFragment.radioSize, backgroundFragment.stencilType == 5);
                            EditorActivity.EditorBackgroundCallback backgroundCallback = (EditorActivity.EditorBackgroundCallback) backgroundFragment.callback;
                            EditorActivity editor = backgroundCallback.editor;
                            // colorPicking is set and the menu hidden before the element check.
                            // The remaining pick setup runs only when the current element is a
                            // CutoutElement.
                            editor.colorPicking = true;
                            editor.setMenuVisible(false);
                            Element element = backgroundCallback.editor.getCurrentElement();
                            if (element instanceof CutoutElement) {
                                // The current element is stored as editor.cutoutLayer and set on
                                // the editor's cutoutView, so the later reads through
                                // backgroundCallback.editor.cutoutLayer see this same element.
                                CutoutElement cutoutLayer = editor.cutoutLayer = (CutoutElement) element;
                                editor.cutoutView.setCurrentElement(cutoutLayer);
                                ImageElement imageElement = backgroundCallback.editor.cutoutLayer;
                                if (imageElement != null) {
                                    imageElement.setVisibility(View.GONE);
                                    CutoutView cutoutView = backgroundCallback.editor.cutoutLayer.cutoutView;
                                    if (cutoutView != null) {
                                        cutoutView.setTouchMode(CutoutView.TOUCH_PICK_COLOR);
                                        cutoutView.resetTouch();
                                        cutoutView.pickingColor = true;
                                        // Start picking from the centre when no point was picked yet.
                                        if (cutoutView.pickX == 0.0F && cutoutView.pickY == 0.0F) {
                                            // For bounds from (0,0) to (400,600), picking starts
                                            // at (200,300). A point that was picked earlier is
                                            // kept.
                                            cutoutView.pickX = cutoutView.bounds.centerX();
                                            cutoutView.pickY = cutoutView.bounds.centerY();
                                        }
                                        // pickColor runs at once at the stored or centred point
                                        // instead of waiting for a touch.
                                        cutoutView.pickColor(cutoutView.pickX, cutoutView.pickY);
                                    }
                                    CutoutElement currentLayer = backgroundCallback.editor.cutoutLayer;
                                    currentLayer.editable = false;
                                    currentLayer.colorPickMode = true;
                                    currentLayer.showMagnifier = true;
                                }
                                backgroundCallback.editor.showLayerControls(false);
                                BackgroundLayer backgroundLayer = editor.backgroundLayer;
                                if (backgroundLayer != null) {
                                    backgroundLayer.setColor(editor.pickedColor);
                                }
                            }
                        }
                        backgroundFragment.adapter.setSelection(position, groupIndex);
                        // Only this case also scrolls the list to the selected item, passing false
                        // as the last argument.
                        backgroundFragment.adapter.scrollToSelected(backgroundFragment.recyclerView, position, groupIndex, false);
                        backgroundFragment.refreshSelection();
                        break;
                    }
                    case 2: {
                        BackgroundCallback callback = backgroundFragment.callback;
                        if (callback != null) {
                            EditorActivity.EditorBackgroundCallback backgroundCallback = (EditorActivity.EditorBackgroundCallback) callback;
                            EditorActivity editor = backgroundCallback.editor;
                            // pickingPhoto is set even when hostActivity is null and the gallery
                            // does not open. onBackgroundChanged runs in both cases.
                            editor.pickingPhoto = true;
                            if (editor.hostActivity != null) {
                                // The request code EditorActivity.REQUEST_BACKGROUND_PHOTO tags
                                // this gallery pick, and the second argument is null.
                                PhotoCutoutLauncher.openGallery(editor, null, EditorActivity.REQUEST_BACKGROUND_PHOTO);
                            }
                            backgroundCallback.editor.onBackgroundChanged(false);
                        }
                        // This case never calls adapter.setSelection, so the selection mark
                        // stays where it was.
                        backgroundFragment.refreshSelection();
                        break;
                    }
                    // Type 3 is a solid colour: either an editable swatch that opens a popup, or a
                    // fixed colour taken from colorText.
                    case 3: {
                        BackgroundCallback callback = backgroundFragment.callback;
                        if (callback != null) {
                            callback.changeRatio(backgroundFragment.radioSize, backgroundFragment.stencilType == 5);
                        }
                        // A custom colour item opens ColorPopupWindow at the bottom. The popup is
                        // seeded with the layer's current color and colorInfo, and the panel is then
                        // dismissed.
                        if (item.colorEditable) {
                            BackgroundCallback callback2 = backgroundFragment.callback;
                            if (callback2 != null) {
                                EditorActivity.EditorBackgroundCallback backgroundCallback = (EditorActivity.EditorBackgroundCallback) callback2;
                                backgroundCallback.editor.prepareBackgroundLayer();
                                backgroundCallback.editor.showLayerControls(false);
                                if (backgroundCallback.editor.backgroundLayer != null) {
                                    EditorActivity editor = backgroundCallback.editor;
                                    BackgroundLayer backgroundLayer = editor.backgroundLayer;
                                    // The popup gets the editor as its context and the layer's
                                    // current color and colorInfo. Its callback wraps
                                    // backgroundCallback in an EditorToolCallback.
                                    ColorPopupWindow popupWindow = new ColorPopupWindow(editor, backgroundLayer.color, backgroundLayer.colorInfo);
                                    popupWindow.callback = new EditorToolCallback(backgroundCallback);
                                    popupWindow.showAtLocation(editor.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                                }
                                backgroundCallback.editor.onBackgroundChanged(false);
                                // The panel is dismissed only on the editable branch, and only
                                // when a callback exists. The selection below is still updated
                                // afterwards.
                                backgroundFragment.dismiss();
                            }
                        } else {
                            BackgroundCallback callback2 = backgroundFragment.callback;
                            if (callback2 != null) {
                                // Color.parseColor throws IllegalArgumentException for an
                                // unrecognised string. It runs before the layer is prepared, so a
                                // bad colorText fails before the editor is touched. "#FF0000"
                                // parses, but "FF0000" without the "#" does not.
                                int parseColor = Color.parseColor(item.colorText);
                                EditorActivity.EditorBackgroundCallback backgroundCallback = (EditorActivity.EditorBackgroundCallback) callback2;
                                backgroundCallback.editor.prepareBackgroundLayer();
                                backgroundCallback.editor.showLayerControls(false);
                                BackgroundLayer backgroundLayer = backgroundCallback.editor.backgroundLayer;
                                if (backgroundLayer != null) {
                                    backgroundLayer.setColor(parseColor);
                                }
                                backgroundCallback.editor.onBackgroundChanged(false);
                            }
                        }
                        backgroundFragment.adapter.setSelection(position, groupIndex);
                        backgroundFragment.refreshSelection();
                        break;
                    }
                    // Type 4 paints the layer with a LinearGradient built from
                    // item.gradientConfig. A null gradientConfig or orientation throws
                    // NullPointerException once the layer exists.
                    case 4: {
                        BackgroundCallback callback = backgroundFragment.callback;
                        if (callback != null) {
                            callback.changeRatio(backgroundFragment.radioSize, backgroundFragment.stencilType == 5);
                            BackgroundCallback callback2 = backgroundFragment.callback;
                            GradientConfig gradientSpec = item.gradientConfig;
                            EditorActivity.EditorBackgroundCallback backgroundCallback = (EditorActivity.EditorBackgroundCallback) callback2;
                            backgroundCallback.editor.prepareBackgroundLayer();
                            backgroundCallback.editor.showLayerControls(false);
                            BackgroundLayer backgroundLayer = backgroundCallback.editor.backgroundLayer;
                            if (backgroundLayer != null) {
                                // The layer's own type code for a gradient is 3, not the item type
                                // 4.
                                backgroundLayer.backgroundType = 3;
                                String direction = gradientSpec.orientation;
                                LinearGradient gradient;
                                // The orientation picks the endpoints. "left" runs from top-left
                                // to bottom-right, "right" from top-right to bottom-left, and any
                                // other value from top-centre to bottom-centre. For a 300 by 600
                                // layer, "left" goes from (0,0) to (300,600).
                                switch (direction) {
                                    case "left":
                                        // LinearGradient needs at least two colours and, when
                                        // positions is non-null, a positions array the same length
                                        // as colors. Otherwise it throws IllegalArgumentException.
                                        gradient = new LinearGradient(0.0F, 0.0F, backgroundLayer.getLayerWidth(), backgroundLayer.getLayerHeight(),
                                                gradientSpec.colors, gradientSpec.positions, Shader.TileMode.MIRROR);
                                        break;
                                    case "right":
                                        gradient = new LinearGradient(backgroundLayer.getLayerWidth(), 0.0F, 0.0F, backgroundLayer.getLayerHeight(),
                                                gradientSpec.colors, gradientSpec.positions, Shader.TileMode.MIRROR);
                                        break;
                                    case "center":
                                    default:
                                        // Vertical gradient through the horizontal centre.
                                        gradient = new LinearGradient(backgroundLayer.getLayerWidth() / 2.0F, 0.0F, backgroundLayer.getLayerWidth() / 2.0F,
                                                backgroundLayer.getLayerHeight(), gradientSpec.colors, gradientSpec.positions,
                                                Shader.TileMode.MIRROR);
                                        break;
                                }
                                // The shader goes on the layer's paint, and refresh redraws the
                                // layer with it.
                                backgroundLayer.paint.setShader(gradient);
                                backgroundLayer.refresh();
                            }
                            backgroundCallback.editor.onBackgroundChanged(false);
                        }
                        backgroundFragment.adapter.setSelection(position, groupIndex);
                        backgroundFragment.refreshSelection();
                        break;
                    }
                    // Type 6 is a background image resource. It downloads first when
                    // cutoutBackgroundType is 1, and is applied at once otherwise.
                    case 6: {
                        model.BackgroundItem backgroundResource = item.image;
                        if (backgroundResource != null) {
                            // The canvas size is copied before the download check, so it changes
                            // even when the network is missing and nothing is applied.
                            backgroundFragment.canvasWidth = backgroundResource.width;
                            backgroundFragment.canvasHeight = backgroundResource.height;
                            if (backgroundResource.cutoutBackgroundType == 1) {
                                if (AppUtils.isNetworkAvailable(backgroundFragment.requireContext())) {
                                    // pendingApply is set and the item selected before any
                                    // download starts. The observer below receives the group's
                                    // items, the position and the group index.
                                    backgroundFragment.pendingApply = true;
                                    backgroundFragment.adapter.setSelection(position, groupIndex);
                                    List<BackgroundCategory> list = backgroundFragment.categories;
                                    // The group index and position are range-checked before
                                    // indexing. With 3 categories, groupIndex 3 fails the check,
                                    // and then pendingApply and the selection stay set but nothing
                                    // downloads.
                                    if (list != null && list.size() > 0 && groupIndex < backgroundFragment.categories.size()) {
                                        List<BackgroundItem> groupItems = backgroundFragment.categories.get(groupIndex).items;
                                        if (groupItems != null && position < groupItems.size()) {
                                            // downloadState 1 makes onBindViewHolder show the
                                            // percentage for this item.
                                            backgroundResource.downloadState = 1;
                                            // The observer is bound to the fragment's view
                                            // lifecycle, so LiveData stops delivering to it once
                                            // that view is destroyed.
                                            DownLoadSingleFileWork.enqueueDownload(backgroundFragment.requireContext(), backgroundResource)
                                                    .observe(backgroundFragment.getViewLifecycleOwner(),
                                                            new SingleDownloadObserver(backgroundFragment, groupItems, position, groupIndex));
                                        }
                                    }
                                    break;
                                }
                                // With no network only a toast is shown. The fragment fields set
                                // above stay changed.
                                Toast.makeText(backgroundFragment.requireContext(), "Please check if the network is available!", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            BackgroundCallback callback = backgroundFragment.callback;
                            if (callback != null) {
                                EditorActivity.EditorBackgroundCallback backgroundCallback = (EditorActivity.EditorBackgroundCallback) callback;
                                // A resource already on the device is applied directly. This case
                                // never calls changeRatio.
                                backgroundCallback.editor.applyBackgroundImage(backgroundResource, false);
                                backgroundCallback.editor.onBackgroundChanged(false);
                            }
                            backgroundFragment.adapter.setSelection(position, groupIndex);
                            backgroundFragment.refreshSelection();
                        }
                        break;
                    }
                    // Type 5 is a stencil. Its download path mirrors type 6 but uses
                    // DownLoadMultipleFileWork and MultiDownloadObserver, and checks status in
                    // place of cutoutBackgroundType.
                    case 5: {
                        CutoutStencil cutoutStencil = item.stencil;
                        if (cutoutStencil == null) {
                            break;
                        }
                        if (cutoutStencil.status == 1) {
                            if (AppUtils.isNetworkAvailable(backgroundFragment.requireContext())) {
                                backgroundFragment.pendingApply = true;
                                backgroundFragment.adapter.setSelection(position, groupIndex);
                                List<BackgroundCategory> list = backgroundFragment.categories;
                                // Here only groupIndex is range-checked, including against
                                // negative values. The group's items list is passed on as it is.
                                if (list != null && groupIndex < list.size() && groupIndex >= 0) {
                                    List<BackgroundItem> groupItems = backgroundFragment.categories.get(groupIndex).items;
                                    cutoutStencil.downloadState = 1;
                                    DownLoadMultipleFileWork.enqueueDownload(backgroundFragment.requireContext(), cutoutStencil)
                                            .observe(backgroundFragment.getViewLifecycleOwner(),
                                                    new MultiDownloadObserver(backgroundFragment, groupItems, position, groupIndex));
                                }
                                break;
                            }
                            Toast.makeText(backgroundFragment.requireContext(), "Please check if the network is available!", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        BackgroundCallback callback = backgroundFragment.callback;
                        if (callback != null) {
                            // An applied stencil always uses the fixed ratio 0.5625 in place of
                            // the fragment's radioSize.
                            callback.changeRatio(0.5625F, backgroundFragment.stencilType == 5);
                            EditorActivity.EditorBackgroundCallback backgroundCallback = (EditorActivity.EditorBackgroundCallback) backgroundFragment.callback;
                            backgroundCallback.editor.applyStencil(cutoutStencil, false);
                            backgroundCallback.editor.onBackgroundChanged(false);
                        }
                        backgroundFragment.adapter.setSelection(position, groupIndex);
                        backgroundFragment.refreshSelection();
                        break;
                    }
                    // Any other type only updates the fragment fields and the seek bar, as done
                    // above the switch.
                    default:
                        break;
                }
            }
        }
    }
}
