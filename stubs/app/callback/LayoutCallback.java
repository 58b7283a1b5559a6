// Stand-in for the maker's ads library: told how an ad load into a container went.
package app.callback;

public interface LayoutCallback {
    /** The ad view is in the container. */
    void onContentReady(Object ad);

    /** A load is about to start. */
    void onPrepare();

    /** Whether the ad may be closed by its close button. */
    boolean canDismiss();

    /** The ad was closed or destroyed. */
    void onRelease();

    void onError(String message);
}
