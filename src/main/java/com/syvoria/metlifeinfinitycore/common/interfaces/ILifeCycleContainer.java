package com.syvoria.metlifeinfinitycore.common.interfaces;

import android.content.Context;

/**
 * This interface allows add or remove {@link ILifeCycleAware} listener.
 * The object will immediately get notifications of Android activity events.
 */
public interface ILifeCycleContainer {
    /**
     * Add {@link ILifeCycleAware} to be notified about Android activity life cycle events.
     * @param element element to get notification of activity events
     */
    void addElement(ILifeCycleAware element);

    /**
     * Remove {@link ILifeCycleAware} instance to be notified about Android activity life cycle events.
     */
    void removeElement(ILifeCycleAware element);

    /**
     * Get the context.
     */
    Context getContext();
}
