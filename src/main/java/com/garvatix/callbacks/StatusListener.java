/*
 * Callback that receives one status reply text for a source reference.
 */
package com.garvatix.callbacks;

public interface StatusListener {
    void onStatus(String srcRef, String message);
}
