package util;

import android.content.Context;

import java.util.HashMap;

import locales.LocaleSource;

/** Display names of the sticker groups by group name, in the device's language (from R.array.sticker_group_names). */
public final class StringMap {
    /** Group name -> display name. */
    public static HashMap<String, String> map;
    private static StringMap instance;

    private StringMap() {
    }

    public static synchronized StringMap getInstance(Context context, LocaleSource source) {
        if (instance == null) {
            instance = new StringMap();
            map = new HashMap<>();
            String[] pairs = context.getResources().getStringArray(belbenor.cutout.photoeditor.R.array.sticker_group_names);
            for (String pair : pairs) {
                int split = pair.indexOf('|');
                if (split > 0) {
                    map.put(pair.substring(0, split), pair.substring(split + 1));
                }
            }
        }
        return instance;
    }
}
