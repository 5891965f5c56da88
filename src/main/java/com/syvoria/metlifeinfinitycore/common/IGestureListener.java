/*
 * Callback contract with one method for each swipe direction.
 */
package com.syvoria.metlifeinfinitycore.common;

public interface IGestureListener
{
    void onSwipeRight();
    void onSwipeLeft();
    void onSwipeUp();
    void onSwipeDown();
}
