package app.callback;

/** The editor as the background panel talks to it. */
public interface BackgroundCallback {
    /** The panel closes with the background of type backgroundType chosen. */
    void closeBackground(int backgroundType);

    /** The canvas takes the width/height ratio (for a stencil when fromStencil). */
    void changeRatio(float ratio, boolean fromStencil);
}
