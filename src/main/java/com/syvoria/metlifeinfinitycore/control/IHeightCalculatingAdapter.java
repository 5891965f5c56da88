/*
 * Adapter contract that reports an item count and the total height that the autosized lists and
 * grids apply to themselves.
 */
package com.syvoria.metlifeinfinitycore.control;

public interface IHeightCalculatingAdapter {
    int getCount();
    int calculateHeight();
}
