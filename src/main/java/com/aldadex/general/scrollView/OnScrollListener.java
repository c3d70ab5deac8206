package com.aldadex.general.scrollView;

/**
 * Told by a TwoDScrollView each time its scroll position changes.
 */
public interface OnScrollListener {

    /**
     * @param l new horizontal scroll offset in pixels
     * @param t new vertical scroll offset in pixels
     */
    void onScrollChanged(int l, int t);
}
