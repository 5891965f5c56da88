package com.syvoria.android;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each asset font once; Typeface.createFromAsset is slow and its result is immutable.
 */
public final class FontCache {

    private static final Map<String, Typeface> sFonts = new HashMap<String, Typeface>();

    private FontCache() {
    }

    public static synchronized Typeface createFromAsset(AssetManager assetManager, String path) {
        Typeface font = sFonts.get(path);
        if (font == null) {
            font = Typeface.createFromAsset(assetManager, path);
            sFonts.put(path, font);
        }
        return font;
    }
}
