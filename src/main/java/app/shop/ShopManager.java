package app.shop;

import android.app.Application;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import belbenor.cutout.photoeditor.CutoutApplication;

/** The shop's controller: preparing the shop syncs the resource catalogue (backgrounds, stencils) from the server. */
public final class ShopManager {
    private static ShopController instance;

    private ShopManager() {
    }

    /** The controller, or null before the application is up. */
    public static synchronized ShopController getInstance() {
        final Application application = AbstractApplication.getApplication();
        if (instance == null && application != null) {
            instance = () -> CutoutApplication.syncCatalogue(application);
        }
        return instance;
    }
}
