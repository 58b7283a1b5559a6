// Stand-in for the maker's promotion/xmlparser library: one promoted app of the promotion configs
// (PhotoAppList.xml, DialogApp.xml, GameAndroid.xml) served by the resource server.
package config;

public class ConfigEntry {
    public String packageName;
    public String title;
    public String description;
    public String fallbackDescription;
    /** Absolute URLs (relative paths in the XML are resolved against ConfigStore.serverUrl). */
    public String iconUrl;
    public String bannerUrl;
}
