/*
 * Shows the result screen after the editor saves an image, with a preview, a native ad and buttons
 * for edit, share, home, back and next. onCreate takes the BackgroundHost activity and its
 * EditorCallback, and onViewCreated binds the views, fetches the cutout launcher and loads the ad.
 * The preview is set through loadSavedImage or showSaveFailed, which share savedUri and saveFailed
 * with the click handlers. Clicks act on the EditorActivity behind the callback: they return to
 * editing, finish it, zoom, share, or open a gallery pick. The pick's result starts the cutout
 * activity and closes the host.
 */
package app.background;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import config.ConfigStore;
import app.cutout.intent.PhotoCutoutLauncher;
import app.editor.EditorActivity;
import app.editor.EditorActivity.EditorCallbackImpl;
import app.host.BackgroundHost;
import app.host.EditorCallback;
import app.host.SaveResultHost;
import app.model.EditorModel;
import app.provider.CutoutProviderHolder;
import app.provider.CutoutProvider;
import util.AppUtils;
import belbenor.cutout.photoeditor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenvaro.aicutoutlib.SolsaRexLibraryActivity;
import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;
import com.fenvaro.cutoutbackgroud.view.CircleProgressBar;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import java.io.File;
import java.util.List;

public class SaveResultFragment extends Fragment implements View.OnClickListener, SaveResultHost {
    private static final String KEY_IS_DOMESTIC = "key_is_domestic";

    /**
     * Host activity when it implements BackgroundHost; it supplies actionListener in onCreate.
     */
    public BackgroundHost callback;
    /**
     * Expected to be an EditorActivity.EditorCallbackImpl, because onClick and onDestroyView cast
     * it to reach the editor. Any other implementation would throw ClassCastException there.
     */
    public EditorCallback actionListener;
    public PhotoCutoutLauncher solsaRexHelper;

    public AppCompatImageView backButton;
    public AppCompatImageView savedImage;
    public CircleProgressBar progressBar;
    public AppCompatTextView progressText;
    public AppCompatImageView homeButton;
    public FrameLayout adContainer;
    public AppCompatRadioButton editButton;
    public AppCompatImageView shareButton;
    public LinearLayoutCompat loadingLayout;
    public AppCompatRadioButton nextButton;
    public LinearLayoutCompat saveLayout;
    public LinearLayoutCompat adCardLayout;
    public LinearLayoutCompat fragmentLayout;
    public AppCompatImageView defaultImage;
    public ActivityOptions transitionOptions;
    public ConstraintLayout topLayout;
    /**
     * Set by showSaveFailed; while true, a tap on the preview does not open the zoom screen.
     */
    public boolean saveFailed = false;
    /**
     * Status bar height minus 60 dp in pixels, so it is usually negative. For example, a 72 px
     * status bar with dpToPx returning 180 gives -108.
     */
    public int statusBarOffset = 0;
    /**
     * The saved image's Uri, read by the preview load, the zoom and share clicks, and the failure
     * cleanup.
     */
    public Uri savedUri;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            getArguments().getBoolean(KEY_IS_DOMESTIC, false);
        }
        backButton = view.findViewById(R.id.iv_save_back);
        savedImage = view.findViewById(R.id.iv_saved_img);
        progressBar = view.findViewById(R.id.sava_progress);
        progressText = view.findViewById(R.id.save_text);
        RelativeLayout rootContainer = view.findViewById(R.id.rl_save_layout);
        homeButton = view.findViewById(R.id.iv_save_home);
        adContainer = view.findViewById(R.id.save_ad);
        editButton = view.findViewById(R.id.iv_save_edit);
        shareButton = view.findViewById(R.id.iv_save_share);
        loadingLayout = view.findViewById(R.id.ll_save_loading);
        nextButton = view.findViewById(R.id.rb_save_next);
        LinearLayoutCompat mOperateLayout = view.findViewById(R.id.ll_save_operate);
        saveLayout = view.findViewById(R.id.ll_save_layout);
        adCardLayout = view.findViewById(R.id.ll_ad_card);
        fragmentLayout = view.findViewById(R.id.ll_save_fragment);
        topLayout = view.findViewById(R.id.background_top_layout);
        defaultImage = view.findViewById(R.id.background_save_default_img);

        // All six buttons route to onClick, which tells them apart by view id.
        editButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        savedImage.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        // Without a provider solsaRexHelper stays null, which disables the next button and the
        // gallery pick result.
        CutoutProvider cutoutProvider = CutoutProviderHolder.getCutoutProvider();
        if (cutoutProvider != null)
            solsaRexHelper = cutoutProvider.getCutoutLauncher();

        Application application = requireActivity().getApplication();
        AdsHelper adsHelper = AdsHelper.Companion.getInstance(application);
        FragmentActivity activity = requireActivity();
        LayoutHeightListener adCallback = new LayoutHeightListener(this);
        // The native ad is requested only when AdsHelper has ad sources. LayoutHeightListener
        // receives the load callbacks, and adContainer is the view that onDestroyView later
        // releases.
        if (!adsHelper.adSources.isEmpty()) {
            adsHelper.loadNativeAd(activity, adsHelper.adSources.listIterator(), adContainer, 302, "", 1, 0, adCallback);
        }

        getActivity().getString(R.string.background_saving_image);
        // The progress text is set straight to 100%, since this screen follows a finished save.
        progressText.setText("100%");
        Context context = getActivity();
        // Status bar height from the system dimen resource, 0 when it is not defined
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimen is missing, and the height then counts as
        // 0.
        statusBarOffset = (identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0)
                - AppUtils.dpToPx(getActivity(), 60.0F);
    }

    /**
     * Marks the save as failed and shows the failure icon as a square of the given size. With a
     * file, it also deletes that file and the entry behind savedUri, shows a toast and asks the
     * media scanner to scan the path again. With a null file only the icon and the flag change.
     */
    public void showSaveFailed(int dimensionPixelSize, File file) {
        saveFailed = true;
        FragmentActivity activity = getActivity();
        Glide.with(activity).load(R.drawable.ic_photo_save_failed)
                .override(dimensionPixelSize, dimensionPixelSize).fitCenter().into(savedImage);
        if (file != null) {
            file.delete();

            if (savedUri != null && getContext() != null && getContext().getContentResolver() != null) {
                getActivity().getContentResolver().delete(savedUri, null, null);
            }


            Toast.makeText(getActivity(), getResources().getString(R.string.fenvaro_save_video_failed_dlg_title), Toast.LENGTH_SHORT).show();
            MediaScannerConnection.scanFile(getActivity(), new String[]{file.getAbsolutePath()}, null, new SaveScanListener());
        }
    }

    /**
     * Loads savedUri into the preview as a square of the given size, with a placeholder while
     * loading and the failure icon on error. On success the preview height follows the image and a
     * toast is shown over it.
     */
    public void loadSavedImage(int dimensionPixelSize) {
        FragmentActivity activity = getActivity();
        Glide.with(activity).asDrawable().load(savedUri
                ).error(R.drawable.ic_photo_save_failed)
                .placeholder(R.drawable.ic_background_save_default_bg)
                .override(dimensionPixelSize, dimensionPixelSize).fitCenter().dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide show the error drawable as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirst) {
                        // Skipped once getActivity() returns null. Layout params are changed on the UI
                        // thread because the callback may run off it.
                        if (SaveResultFragment.this.getActivity() != null) {
                            SaveResultFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ViewGroup.LayoutParams layoutParams = savedImage.getLayoutParams();
                                    layoutParams.height = drawable.getIntrinsicHeight();
                                    savedImage.setLayoutParams(layoutParams);
                                }
                            });
                            // The "saved" toast shows over the middle of the saved picture.
                            SaveResultFragment.this.getActivity().runOnUiThread(new SaveToastRunnable(SaveResultFragment.this, drawable, false));
                        }
                        // Returning false lets Glide still set the drawable into savedImage.
                        return false;
                    }
                }).into(savedImage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Request code 1 is used both for the gallery pick and for the zoom screen. A zoom
            // result carries no "key-select-uris", so it does nothing here.
            switch (requestCode) {
                case 1:
                    List<Uri> uris = data.getParcelableArrayListExtra("key-select-uris");
                    if (uris != null && !uris.isEmpty() && solsaRexHelper != null) {
                        // Only the first picked Uri is used; any others are ignored.
                        Uri uri = uris.get(0);
                        Activity activity = requireActivity();
                        // The picked image is passed as a Uri string, together with a save type of
                        // 3 and a white default background.
                        Intent intent = new Intent(activity, SolsaRexLibraryActivity.class);
                        intent.putExtra("SaveType", 3);
                        intent.putExtra("isUri", true);
                        intent.putExtra("imageUri", String.valueOf(uri));
                        intent.putExtra("key_default_background_white", true);
                        activity.startActivity(intent);
                        // After launching the cutout activity the host is closed, unless it is
                        // already finishing or destroyed.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            activity.finish();
                        }
                    }
                    break;
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof BackgroundHost) {
            callback = (BackgroundHost) activity;
        }
        // callback is null when the activity is not a BackgroundHost. actionListener then stays
        // null and the edit, back and home buttons do nothing.
        if (callback != null) {
            actionListener = callback.getEditorCallback();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_background_save, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_save_edit) {
            if (actionListener != null) {
                EditorCallbackImpl editorCallback = (EditorCallbackImpl) actionListener;
                EditorModel editorModel = editorCallback.editor.editorModel;
                if (editorModel != null) {
                    // Going back to edit clears the model's saving flag and refreshes it before
                    // the save fragment is removed and save mode is turned off.
                    editorModel.saving = false;
                    editorModel.refresh();
                }
                EditorActivity editor = editorCallback.editor;
                editor.removeFragment(editor.saveFragment);
                editor.saveFragment = null;
                editor.setSaveMode(false);
            }
        } else if (id == R.id.iv_save_back || id == R.id.iv_save_home) {
            if (actionListener != null) {
                EditorCallbackImpl editorCallback = (EditorCallbackImpl) actionListener;
                // Resources are released before the editor finishes, and it reports RESULT_OK with
                // an empty intent.
                editorCallback.editor.releaseResources();
                Intent intent = new Intent();
                editorCallback.editor.setResult(Activity.RESULT_OK, intent);
                editorCallback.editor.finish();
            }
        } else if (id == R.id.iv_saved_img) {
            if (savedUri != null && !saveFailed) {
                // The preview is the shared element named "zoomImage" for the transition into
                // ZoomImageActivity, which receives the Uri as a string.
                transitionOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(), savedImage, "zoomImage");
                Intent intent = new Intent(getActivity(), ZoomImageActivity.class);
                intent.putExtra("savePath", savedUri.toString());
                startActivityForResult(intent, 1, transitionOptions.toBundle());
            }
        } else if (id == R.id.iv_save_share) {
            Context context = getContext();
            if (context != null) {
                if (savedUri != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, savedUri);
                    ContentResolver contentResolver = context.getContentResolver();
                    String type = contentResolver.getType(savedUri);
                    // Without a MIME type from the content resolver no share chooser is shown.
                    if (type == null) {
                        return;
                    }
                    intent.setType(type);
                    startActivity(Intent.createChooser(intent, context.getString(R.string.fenvaro_whichShare)));
                }
            }
        } else if (id == R.id.rb_save_next) {
            // The gallery opens only when a cutout launcher was found in onViewCreated, and its
            // result comes back to onActivityResult with code 1.
            if (solsaRexHelper != null)
                PhotoCutoutLauncher.openGallery(null, this, 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            // The ad in adContainer is destroyed together with the view.
            AdsHelper.getInstance(getActivity().getApplication()).destroyAd(adContainer);
        }
        if (actionListener != null) {
            ((EditorCallbackImpl) actionListener).editor.saveResultHost = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, so an ad removal recorded while the fragment was paused hides
        // the container.
        if (ConfigStore.isAdRemoved(getActivity())) {
            if (adContainer != null) adContainer.setVisibility(View.GONE);
        }
    }
}
