package uc;

/** A tab's page that can go back to its top when its tab is picked again. */
public interface ScrollableTabFragment {
    void scrollToTop();
}
