package app.loader;

import app.util.ResultValue;

/** A load whose result goes to a listener. */
public final class ResultLoader {
    public interface Listener {
        void onResult(ResultValue result);
    }

    private ResultLoader() {
    }
}
