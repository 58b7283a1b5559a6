package app.provider;

/**
 * Holds the provider of the app's cutout launcher, which the Application sets at start-up. Screens
 * that start a cutout (shop, save screen, cutout library) ask it first.
 */
public final class CutoutProviderHolder {
    private static CutoutProvider cutoutProvider;

    private CutoutProviderHolder() {
    }

    public static CutoutProvider getCutoutProvider() {
        return cutoutProvider;
    }

    public static void setCutoutProvider(CutoutProvider provider) {
        cutoutProvider = provider;
    }
}
