// Stand-in for the maker's promotion/xmlparser library: the EQ list (EQ.xml), kept in
// ConfigStore.eqConfig (no screen of this app shows it).
package config;

import java.util.ArrayList;

public class EqXmlListener implements XmlLoadTask.Listener {
    @Override
    public void onLoaded(ArrayList<ConfigEntry> entries) {
        ConfigStore.eqConfig = entries;
    }
}
