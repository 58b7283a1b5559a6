// Stand-in for the maker's promotion/xmlparser library: the exit dialog's app list (DialogApp.xml).
package config;

import java.util.ArrayList;

public class DialogXmlListener implements XmlLoadTask.Listener {
    @Override
    public void onLoaded(ArrayList<ConfigEntry> entries) {
        ConfigStore.appList = entries;
    }
}
