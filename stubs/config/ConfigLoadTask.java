// Stand-in for the maker's promotion/xmlparser library: fetches the app list (gift list,
// PhotoAppList.xml for the country), caches it as gift.xml and hands it to the LoadCallback.
package config;

import android.app.Application;

public class ConfigLoadTask extends XmlLoadTask {

    public ConfigLoadTask(Application application, String dir, String serverUrl, final LoadCallback callback) {
        super(application, dir, serverUrl, "/gift.xml", 1, entries -> {
            ConfigStore.giftList = entries;
            ConfigStore.loaded = true;
            if (callback != null) {
                callback.onGiftsLoaded(entries);
            }
        });
    }
}
