/*
 * Pairs a RadioFragment with a RadioSpec as a DownloadHelper.Callback, holding only those two
 * final references.
 */
package app.background;

import app.download.DownloadHelper;
import model.RadioSpec;

public final class DownloadListenerBinding implements DownloadHelper.Callback {
    public final RadioFragment host;
    public final RadioSpec model;

    public DownloadListenerBinding(RadioFragment host, RadioSpec model) {
        this.host = host;
        this.model = model;
    }
}
