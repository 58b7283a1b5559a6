// Stand-in for the maker's promotion/xmlparser library: told when the promotion (gift) list has
// been loaded from the resource server.
package config;

import java.util.ArrayList;

public interface LoadCallback {
    void onGiftsLoaded(ArrayList<ConfigEntry> entries);
}
