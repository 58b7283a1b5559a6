/*
 * Unwraps each ResultEvent into its result's value for a listener of Object, and passes errors
 * through unchanged.
 */
package app.result;

import app.callback.ResultListener;
import app.event.ResultEvent;

/** Hands results on to a listener of the values. */
public class ResultForwarder implements ResultListener<ResultEvent> {
    private final ResultListener<Object> target;

    public ResultForwarder(ResultListener<Object> target) {
        this.target = target;
    }

    @Override
    public void onSuccess(ResultEvent event) {
        // A missing result reaches the target as null, not as an error.
        target.onSuccess(event.result == null ? null : event.result.value);
    }

    @Override
    public void onError(String msg) {
        target.onError(msg);
    }
}
