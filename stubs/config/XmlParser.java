// Stand-in for the maker's promotion/xmlparser library: parses a promotion config.
package config;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import promo.PromoUtils;

/**
 * Reads the apps of a promotion config:
 * <pre>
 * &lt;apps&gt;
 *   &lt;app packageName="..." icon="V3/icons/a.png" banner="V3/banners/a.png"
 *        title="..." description="..." fallbackDescription="..."&gt;
 *     &lt;title lang="de"&gt;...&lt;/title&gt; &lt;description lang="de"&gt;...&lt;/description&gt;
 *   &lt;/app&gt;
 * &lt;/apps&gt;
 * </pre>
 * Type 1 (gift lists) leaves out apps already installed on this device; types 0 (exit dialog) and
 * 2 (EQ) keep every app. Titles and descriptions in the device language go to
 * ConfigStore.localTitles / localDescriptions (default text -> local text).
 */
public class XmlParser {
    private final Context context;
    private final int type;

    public XmlParser(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public ArrayList<ConfigEntry> parse(InputStream inputStream) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        String language = Locale.getDefault().getLanguage();
        HashMap<String, String> titles = new HashMap<>();
        HashMap<String, String> descriptions = new HashMap<>();
        ArrayList<ConfigEntry> entries = new ArrayList<>();
        ConfigEntry entry = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("app".equals(name)) {
                    entry = new ConfigEntry();
                    entry.packageName = parser.getAttributeValue(null, "packageName");
                    entry.title = parser.getAttributeValue(null, "title");
                    entry.description = parser.getAttributeValue(null, "description");
                    entry.fallbackDescription = parser.getAttributeValue(null, "fallbackDescription");
                    entry.iconUrl = ConfigStore.resolve(parser.getAttributeValue(null, "icon"));
                    entry.bannerUrl = ConfigStore.resolve(parser.getAttributeValue(null, "banner"));
                } else if (entry != null && language.equals(parser.getAttributeValue(null, "lang"))) {
                    if ("title".equals(name) && entry.title != null) {
                        titles.put(entry.title, parser.nextText());
                    } else if ("description".equals(name) && entry.description != null) {
                        descriptions.put(entry.description, parser.nextText());
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "app".equals(parser.getName()) && entry != null) {
                if (entry.packageName != null
                        && !(type == 1 && PromoUtils.isAppInstalled(context, entry.packageName))) {
                    entries.add(entry);
                }
                entry = null;
            }
        }
        ConfigStore.localTitles.putAll(titles);
        ConfigStore.localDescriptions.putAll(descriptions);
        return entries;
    }
}
