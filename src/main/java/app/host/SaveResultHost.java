package app.host;

import java.io.File;

/** The save screen as the editor drives it: show the saved picture, or the failure. */
public interface SaveResultHost {
    void loadSavedImage(int dimensionPixelSize);

    void showSaveFailed(int dimensionPixelSize, File file);
}
