/*
 * Starts the pending cutout task once a layout pass reports bounds whose width and height equal
 * the editor's image size. Until then, and whenever the editor is not waiting, layout passes are
 * ignored.
 */
package app.editor;

import android.graphics.RectF;
import android.view.View;

import app.job.CutoutTask;
import app.worker.TaskExecutor;

/**
 * 布局尺寸就绪后，提交等待中的抠图任务
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final EditorActivity editor;
    public LayoutChangeListener(EditorActivity editor) {this.editor = editor;}
    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (!editor.waitingForLayout || editor.imageInfo == null) {
            return;
        }
        RectF rectF = new RectF(left, top, right, bottom);
        // Sizes must match exactly. For example, left 0 and right 1080 give width 1080, which must
        // equal imageInfo.width; a mismatch keeps waiting.
        if (rectF.width() != editor.imageInfo.width ||
                rectF.height() != editor.imageInfo.height) {
            return;
        }
        // Cleared before submitting so later layout passes do not start a second task.
        editor.waitingForLayout = false;
        if (editor.cutoutView.getSource() != null && editor.imageInfo != null) {
            // 新建对象任务
            CutoutTask task;
            task = new CutoutTask(editor.imageInfo,
                    editor.cutoutView.getSource());
            task.listener = editor.cutoutListener;
            if (task.handler == null) {
                task.handler = new TaskExecutor.DefaultHandler(task);
            }
            task.progressListener = editor.cutoutListener;
            // 开启任务
            editor.startTask(task);
        }
    }
}
