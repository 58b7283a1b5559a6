// Stand-in for the maker's promotion/xmlparser library: the listener a caller hands to the "remove
// ads" (coins / rewarded video) dialog. The callers implement no method of it.
package app.common;

public interface RewardListener {
}
