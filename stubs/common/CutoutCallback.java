// Stand-in for the maker's AI cutout library: an app part that takes cutout results names itself on a request.
package common;

public interface CutoutCallback {
    void applyTo(CutoutBuilder builder);
}
