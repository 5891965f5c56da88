package com.syvoria.metlifeinfinitycore.common.interfaces;

/**
 * Obtain notification for specified event.
 */
public interface IClickedListener<T> {
    /**
     * Invoked when specific action received the asset
     *
     * @param operation name of operation
     * @param result    returned object on specific action
     */
    void onClicked(String operation, T result);
}
