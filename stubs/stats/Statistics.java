// Stand-in for the maker's promotion/xmlparser library: the statistics client (ConfigStore.statistics).
package stats;

import dispatch.Dispatcher;

public class Statistics {
    public final Dispatcher dispatcher = new Dispatcher();
}
