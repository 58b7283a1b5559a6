// Stand-in for the maker's promotion/xmlparser library: shows a promoted app's title and description
// in the device language where the config gives one.
package net.fenvaro.android.xmlparser.gift;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.HashMap;

import config.ConfigStore;

public final class GiftTextHelper {
    private GiftTextHelper() {
    }

    /** Default title -> title in the device language, of the configs loaded so far. */
    public static HashMap<String, String> getTitleMap(Context context) {
        return new HashMap<>(ConfigStore.localTitles);
    }

    /** Default description -> description in the device language. */
    public static HashMap<String, String> getDescriptionMap(Context context) {
        return new HashMap<>(ConfigStore.localDescriptions);
    }

    public static void setTitle(TextView view, HashMap<String, String> titles, String title, String fallback) {
        setText(view, titles, title, fallback);
    }

    public static void setDescription(TextView view, HashMap<String, String> descriptions, String description,
                                      String fallback) {
        setText(view, descriptions, description, fallback);
    }

    private static void setText(TextView view, HashMap<String, String> local, String text, String fallback) {
        String shown = text == null ? null : local.get(text);
        if (TextUtils.isEmpty(shown)) shown = TextUtils.isEmpty(text) ? fallback : text;
        view.setText(shown == null ? "" : shown);
    }
}
