/*
 * Hooks EditorActivity's image, holder-change and holder-refresh events to SolsaRexDialogFragment
 * and writes each returned cutout back into the editor. onImageUri feeds a fresh Uri and replaces
 * the editor image through applyImagePath; onHolderChanged reopens a cutout from the holder's
 * stored CutoutResult, and onHolderRefresh reopens one from the holder's resultPath. Both holder
 * flows update the canvas's selected FilterHolder, then either apply its savedPath or, on save
 * with no savedPath, build a CutoutTask carrying the edge and filter settings. The cutoutRunning
 * field keeps onHolderChanged from opening a second dialog while one it started is still open.
 */
package belbenor.cutout.photoeditor.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.editor.EditorActivity;

import belbenor.cutout.photoeditor.MainActivity;
import belbenor.cutout.photoeditor.R;

import app.cutout.adapter.EditorUiController;

import com.fenvaro.cutoutfilterlib.filter.ImageFilterFx;

import app.filter.FilterHolder;

import androidx.core.util.Pair;

import app.canvas.EditorCanvas;

import k5.FilterConfig;
import k5.ImageSource;

import app.job.CutoutTask;

import solsarex.SolsaRexDialogFragment;

import app.settings.AppSettings;

import app.panel.EditorPanel;

import x4.CutoutResult;

/**
 * Editor screen whose AI cutout runs through SolsaRexDialogFragment. Every dialog here is opened
 * with "SaveType" 3 and a white default background, and its results come back through the callback
 * assigned after show().
 */
public class SolsaRexBackgroundActivity extends EditorActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.setSystemBarColors(this, Color.WHITE, Color.WHITE);
        //状态栏字体颜色
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
            lightStatusBar = false;
            darkStatusBar = true;
        }
    }

    @Override
    public final void onImageUri(Uri uri) {
        SolsaRexDialogFragment dialog = new SolsaRexDialogFragment();
        Bundle bundle = new Bundle();
        // Arguments must be set before show(), while the dialog's own fields below are assigned
        // right after it; show() commits its fragment transaction asynchronously, so those fields
        // are set before the dialog is created.
        bundle.putInt("SaveType", 3);
        bundle.putBoolean("key_default_background_white", true);
        bundle.putBoolean("isUri", true);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "SolsaRexDialogFragment");
        dialog.imageUri = uri;
        dialog.callback = new SolsaRexDialogFragment.CutoutCallback() {
            @Override
            public void onCutoutLoaded(CutoutResult cutoutResult) {

            }

            @Override
            public void onCutoutSuccess(Bitmap bitmap, String path, CutoutResult cutoutResult) {
                // An empty path means nothing was produced, and the editor is then left unchanged.
                if (!TextUtils.isEmpty(path)) {
                    Toast.makeText(SolsaRexBackgroundActivity.this, getResources().getText(R.string.fenvaro_saved), Toast.LENGTH_SHORT).show();
                    currentCutoutResult = cutoutResult;
                    EditorCanvas canvas = editorCanvas;
                    if (canvas != null) {
                        canvas.cutoutApplied = true;
                        canvas.cutoutResult = cutoutResult;
                    }
                    // Unlike onCutoutSave below, a finished cutout clears the pending save name
                    // before the new image path is applied.
                    pendingSaveName = null;
                    applyImagePath(path, false, false);
                    EditorUiController controller = uiController;
                    // Marks the UI as changed and redraws it so the new image is reflected.
                    controller.changed = true;
                    controller.refresh();
                }
            }

            @Override
            public void onCutoutSave(Bitmap bitmap, String path, CutoutResult cutoutResult) {
                if (!TextUtils.isEmpty(path)) {
                    // The same flow as onCutoutSuccess but with a "saving" message, and
                    // pendingSaveName is kept for the save that follows.
                    Toast.makeText(SolsaRexBackgroundActivity.this, getResources().getText(R.string.saving), Toast.LENGTH_SHORT).show();
                    currentCutoutResult = cutoutResult;
                    EditorCanvas canvas = editorCanvas;
                    if (canvas != null) {
                        canvas.cutoutApplied = true;
                        canvas.cutoutResult = cutoutResult;
                    }
                    applyImagePath(path, false, false);
                    EditorUiController controller = uiController;
                    controller.changed = true;
                    controller.refresh();
                }
            }

            @Override
            public void onCutoutCancel() {

            }

            @Override
            public void onDismiss(){

            }
        };
    }

    @Override
    public final void onHolderChanged(FilterHolder holder) {
        // Skips holders that have no stored cutout, and skips any call made while a dialog opened
        // here is still open; the flag is cleared by onCutoutSuccess, onCutoutSave and onDismiss,
        // but not by onCutoutCancel.
        if (holder.cutoutResult == null || cutoutRunning) {
            return;
        }
        cutoutRunning = true;

        SolsaRexDialogFragment dialog = new SolsaRexDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SaveType", 3);
        // The stored result decides the image source: with isUri true its path is parsed as a Uri,
        // otherwise it is passed as a file path.
        bundle.putBoolean("isUri", holder.cutoutResult.isUri);
        bundle.putBoolean("key_default_background_white", true);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "NewAiCutout2DialogFragment");
        if (holder.cutoutResult.isUri) {
            dialog.imageUri = Uri.parse(holder.cutoutResult.path);
        } else {
            dialog.imagePath = holder.cutoutResult.path;
        }
        // The earlier cutout result and its operate mode are passed in so the dialog reopens with
        // that state.
        dialog.cutoutParameter = holder.cutoutResult;
        dialog.operateMode = holder.cutoutResult.operateMode;
        dialog.callback = new SolsaRexDialogFragment.CutoutCallback() {
            @Override
            public void onCutoutLoaded(CutoutResult cutoutResult) {

            }

            @Override
            public void onCutoutSuccess(Bitmap bitmap, String path, CutoutResult cutoutResult) {
                cutoutRunning = false;
                pendingSave = false;
                // Both a non-empty path and a bitmap are needed; otherwise only the flags above
                // are reset.
                if (!TextUtils.isEmpty(path) && bitmap != null) {
                    currentCutoutResult = cutoutResult;
                    EditorPanel panel = editorCanvas;
                    if (panel != null) {
                        // The selected item must be a FilterHolder, since the cast throws for any
                        // other type; a null selection is skipped.
                        FilterHolder filterHolder = (FilterHolder) panel.selectedItem;
                        if (null != filterHolder) {
                            filterHolder.setCutoutResult(cutoutResult);
                            filterHolder.resultPath = path;
                            filterHolder.setBitmap(bitmap);
                            // When the holder already has a saved path, the editor reapplies that
                            // image to show the new cutout.
                            if (!TextUtils.isEmpty(filterHolder.savedPath)) {
                                applyImage(filterHolder.savedPath, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onCutoutSave(Bitmap bitmap, String path, CutoutResult cutoutResult) {
                // This save leaves pendingSave unchanged, whereas onCutoutSuccess clears it and
                // the refresh flow's save sets it.
                cutoutRunning = false;
                if (!TextUtils.isEmpty(path) && bitmap != null) {
                    currentCutoutResult = cutoutResult;
                    EditorPanel panel = editorCanvas;
                    if (panel != null) {
                        FilterHolder filterHolder = (FilterHolder) panel.selectedItem;
                        if (null != filterHolder) {
                            filterHolder.setCutoutResult(cutoutResult);
                            filterHolder.resultPath = path;
                            filterHolder.setBitmap(bitmap);
                            if (!TextUtils.isEmpty(filterHolder.savedPath)) {
                                applyImage(filterHolder.savedPath, false);
                            } else {
                                // 需要手动触发滤镜 + 保存流程
                                FilterConfig filterConfig = filterHolder.filterConfig;
                                // filterPair is an activity field, so when edgeOptions is null the
                                // task below gets whatever pair was stored earlier. When
                                // edgeOptions exists, its size is first synced from the config's
                                // edgeSize before it is built.
                                if (filterConfig.edgeOptions != null) {
                                    filterConfig.edgeOptions.size = filterConfig.edgeSize;
                                    filterPair = new Pair<>(ImageFilterFx.class, filterConfig.edgeOptions.build());
                                }
                                // With a filterCount of 0 no task runs, so the holder keeps the
                                // new bitmap with no filter or save step.
                                if (filterConfig.filterCount > 0) {
                                    filterHolder.needsFilter = true;
                                    ImageSource src = new ImageSource(filterHolder.getSourceUri(), filterHolder.resultPath);
                                    // The task reads the source Uri and the new resultPath, writes
                                    // through the canvas cache, and uses the current
                                    // pendingSaveName.
                                    CutoutTask task = new CutoutTask(src, editorCanvasCache, pendingSaveName);
                                    task.filterPair = filterPair;
                                    task.holder = filterHolder;
                                    runCutoutTask(task);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onCutoutCancel() {

            }

            @Override
            public void onDismiss() {
                // Clearing the flag on dismiss lets onHolderChanged open a new dialog after the
                // user closes this one.
                cutoutRunning = false;
            }
        };
    }

    @Override
    public final void onHolderRefresh(FilterHolder holder) {
        // Always opens a dialog: there is no cutoutRunning guard here and no earlier cutout
        // parameters, only the holder's resultPath as a file path.
        SolsaRexDialogFragment dialog = new SolsaRexDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SaveType", 3);
        bundle.putBoolean("isUri", false);
        bundle.putBoolean("key_default_background_white", true);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "NewAiCutout2DialogFragment");
        dialog.imagePath = holder.resultPath;
        dialog.callback = new SolsaRexDialogFragment.CutoutCallback() {
            @Override
            public void onCutoutLoaded(CutoutResult cutoutResult) {

            }

            @Override
            public void onCutoutSuccess(Bitmap bitmap, String path, CutoutResult cutoutResult) {
                // Clears the flag even though this flow never sets it, so a refresh that finishes
                // also unblocks onHolderChanged.
                cutoutRunning = false;
                pendingSave = false;
                if (!TextUtils.isEmpty(path) && bitmap != null) {
                    currentCutoutResult = cutoutResult;
                    EditorPanel panel = editorCanvas;
                    if (panel != null) {
                        FilterHolder filterHolder = (FilterHolder) panel.selectedItem;
                        if (null != filterHolder) {
                            filterHolder.setCutoutResult(cutoutResult);
                            filterHolder.resultPath = path;
                            filterHolder.setBitmap(bitmap);
                            if (!TextUtils.isEmpty(filterHolder.savedPath)) {
                                applyImage(filterHolder.savedPath, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onCutoutSave(Bitmap bitmap, String path, CutoutResult cutoutResult) {
                cutoutRunning = false;
                // Unlike the holder-change flow, a save from a refresh marks a save as pending.
                pendingSave = true;
                if (!TextUtils.isEmpty(path) && bitmap != null) {
                    currentCutoutResult = cutoutResult;
                    EditorPanel panel = editorCanvas;
                    if (panel != null) {
                        FilterHolder filterHolder = (FilterHolder) panel.selectedItem;
                        if (null != filterHolder) {
                            filterHolder.setCutoutResult(cutoutResult);
                            filterHolder.resultPath = path;
                            filterHolder.setBitmap(bitmap);
                            if (!TextUtils.isEmpty(filterHolder.savedPath)) {
                                applyImage(filterHolder.savedPath, false);
                            } else {
                                // 需要手动触发滤镜 + 保存流程
                                FilterConfig filterConfig = filterHolder.filterConfig;
                                if (filterConfig.edgeOptions != null) {
                                    filterConfig.edgeOptions.size = filterConfig.edgeSize;
                                    filterPair = new Pair<>(ImageFilterFx.class, filterConfig.edgeOptions.build());
                                }
                                if (filterConfig.filterCount > 0) {
                                    filterHolder.needsFilter = true;
                                    ImageSource src = new ImageSource(filterHolder.getSourceUri(), filterHolder.resultPath);
                                    CutoutTask task = new CutoutTask(src, editorCanvasCache, pendingSaveName);
                                    task.filterPair = filterPair;
                                    task.holder = filterHolder;
                                    runCutoutTask(task);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onCutoutCancel() {

            }

            @Override
            public void onDismiss() {
                cutoutRunning = false;
            }
        };
    }

    /** 从编辑器返回首页 */
    @Override
    public final void goHome() {
        // Starts MainActivity with no extra flags, and this activity is not finished here.
        startActivity(new Intent(this, MainActivity.class));
    }
}
