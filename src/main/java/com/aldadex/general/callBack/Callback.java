package com.aldadex.general.callBack;

/**
 * Result of an asynchronous request: success or failure.
 */
public interface Callback {
    void onUpdate(boolean success);
}
