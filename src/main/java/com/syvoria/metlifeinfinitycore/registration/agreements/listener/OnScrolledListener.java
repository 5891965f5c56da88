/*
 * Receives whether a scrolled view has reached its bottom.
 */
package com.syvoria.metlifeinfinitycore.registration.agreements.listener;

public interface OnScrolledListener {
    void notifyBottomReached(boolean isBottomReached);
}
