/*
 * Lets shared code fetch drawables, strings and screen density through the injected Context,
 * without holding an Android Context itself.
 */
package com.syvoria.android;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.inject.Inject;
import com.syvoria.metlifeinfinitycore.common.interfaces.IResourceHandler;

/**
 * IResourceHandler over the Android Resources of the injected Context.
 */
public class AndroidResource implements IResourceHandler {

    private final Context mContext;

    @Inject
    public AndroidResource(Context context) {
        mContext = context;
    }

    @Override
    public Drawable getDrawable(int resourceId) {
        // Throws Resources.NotFoundException for an id that does not exist.
        return mContext.getResources().getDrawable(resourceId);
    }

    @Override
    public String getString(int resourceId) {
        return mContext.getString(resourceId);
    }

    @Override
    public float getDisplayDensity() {
        return mContext.getResources().getDisplayMetrics().density;
    }
}
