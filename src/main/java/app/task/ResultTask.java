package app.task;

import app.util.ResultValue;

/** Work whose result goes to a listener. */
public final class ResultTask {
    public interface Listener {
        void onResult(ResultValue result);
    }

    private ResultTask() {
    }
}
