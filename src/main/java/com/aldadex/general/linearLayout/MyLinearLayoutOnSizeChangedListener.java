package com.aldadex.general.linearLayout;

/**
 * Told by a MyLinearLayout each time its size changes.
 */
public interface MyLinearLayoutOnSizeChangedListener {

    /**
     * @param w new width in pixels
     * @param h new height in pixels
     */
    void onSizeChanged(int w, int h);
}
