package app.host;

import androidx.fragment.app.Fragment;

import app.callback.BackgroundCallback;
import host.RadioSession;
import listener.StrokeCallback;

/** The editor as its panels (background, stroke, ratio, opacity, save screen) see it. */
public interface BackgroundHost {
    BackgroundCallback getBackgroundCallback();

    EditorCallback getEditorCallback();

    TransparencyProvider getTransparencyProvider();

    RadioSession getRadioSession();

    StrokeCallback getStrokeCallback();

    /** Takes the panel fragment away. */
    void removeFragment(Fragment fragment);

    /** The stroke panel is done. */
    void closeFragment(Fragment fragment);

    /** The ratio panel is done: its selection is applied and it closes. */
    void onRadioDone(Fragment fragment);
}
