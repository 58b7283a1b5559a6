// Stand-in for the maker's ads library: shows a screen's ads.
package app.ads;

public interface AdPresenter {
    void start();

    void refresh();
}
