/*
 * Stand-in for the Application base class of the maker's promotion library (net.fenvaro.android.xmlparser):
 * only the members the app calls. It keeps the running Application; the library's ads are stand-ins that show
 * nothing, so the ad hooks have nothing to do.
 */
package net.fenvaro.android.xmlparser.application;

import android.app.Application;

public abstract class AbstractApplication extends Application {
    private static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static Application getApplication() {
        return application;
    }

    /** Called when the exit dialog shows its ad. */
    public void onExitDialogShown() {
    }

    /** Called before the app sends the user to another app (the store). */
    public void prepareExternalLaunch() {
    }

    /** Called when back is pressed on the home screen, before its rate or exit dialog (an ads hook as well). */
    public void onHomeBackPressed() {
    }
}
