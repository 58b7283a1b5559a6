/*
 * Adapts task and loader result callbacks: onResult wraps the value in a ResultEvent and passes it
 * to the target's onSuccess, cast as a ResultForwarder; a null target drops the result.
 */
package app.editor;

import app.event.ResultEvent;
import app.loader.ResultLoader;
import app.result.ResultForwarder;
import app.callback.ResultListener;
import app.task.ResultTask;
import app.util.ResultValue;

/**
 * 回调适配：把结果包装后转发给目标回调
 */
public final class ResultCallbackAdapter implements ResultTask.Listener, ResultLoader.Listener {
    public final Object target;

    public ResultCallbackAdapter(Object target) {
        this.target = target;
    }

    @Override
    public final void onResult(ResultValue result) {
        ResultListener listener = (ResultForwarder) target;
        if (listener != null) {
            listener.onSuccess(new ResultEvent(result));
        }
    }
}
