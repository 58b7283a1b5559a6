// Stand-in for the maker's promotion/xmlparser library: promotion and purchase checks. One class for
// what the first commit names promo.PromoUtils, app.promo.PromoUtils / PromoSettings and
// app.common.PromotionUtils.
package promo;

import android.content.Context;
import android.content.pm.PackageManager;

import config.ConfigStore;

public final class PromoUtils {
    private PromoUtils() {
    }

    /** Promoted apps are shown unless the user removed the ads. */
    public static boolean isPromotionEnabled(Context context) {
        return !ConfigStore.isAdRemoved(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether "remove ads" was bought. The billing stand-in always answers no. */
    public static boolean hasPurchased(Context context) {
        return false;
    }

    /** Whether the coins (rewarded video) offer is withdrawn. The stand-in never withdraws it. */
    public static boolean isUnavailable(Context context) {
        return false;
    }

    /** The gift menu item shows while there are promoted apps to show in it. */
    public static boolean isGiftMenuVisible() {
        return ConfigStore.giftList != null && !ConfigStore.giftList.isEmpty();
    }
}
