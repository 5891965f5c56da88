package com.syvoria.metlifeinfinitycore.common.interfaces;

import android.graphics.drawable.Drawable;

/**
 * This interface provides access to Android application resources.
 * The implementation of this interface is platform specific.
 */
public interface IResourceHandler
{

    /**
     * Provide access to application specific drawable
     *
     * @param resourceId   identifier of drawable
     * @return             drawable
     */
    Drawable getDrawable(int resourceId);

    /**
     * Provide access to application specific string
     *
     * @param resourceId   identifier of string
     * @return             string
     */
    String getString(int resourceId);

    /**
     * Get the display density
     *
     * @return             display density
     */
    float getDisplayDensity();
}
