// Stand-in for the maker's promotion/xmlparser library: the game gift list (GameAndroid.xml).
package config;

import java.util.ArrayList;

public class GameXmlListener implements XmlLoadTask.Listener {
    @Override
    public void onLoaded(ArrayList<ConfigEntry> entries) {
        ConfigStore.giftGameConfig = entries;
    }
}
