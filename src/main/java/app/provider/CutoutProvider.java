package app.provider;

import app.cutout.intent.PhotoCutoutLauncher;

/** Gives the launcher that opens the cutout for a picked photo. */
public interface CutoutProvider {
    PhotoCutoutLauncher getCutoutLauncher();
}
