/*
 * Provides the tutorial pages as three index-aligned arrays of layouts, background images and
 * overlay images, each handed out as a shared static array.
 */
package com.syvoria.metlifeinfinity.config;

import com.syvoria.metlifeinfinity.R;
import com.syvoria.metlifeinfinitycore.config.ITutorialSlidesProvider;

public class TutorialSlidesProvider implements ITutorialSlidesProvider {
    /**
     * Position i in each of the three arrays describes the same page, so all three must keep the
     * same length and order.
     */
    private static int[] sViewMap = new int[] { R.layout.view_tutorial_page1, R.layout.view_tutorial_page2,
            R.layout.view_tutorial_page7, R.layout.view_tutorial_page10, R.layout.view_tutorial_page12 };

    private static int[] sBackgroundMap = new int[] { R.drawable.tutorial_1, R.drawable.tutorial_2,
            R.drawable.tutorial_7, R.drawable.tutorial_10, R.drawable.tutorial_12 };

    private static int[] sTransparencyMap = new int[] { R.drawable.tutorial_1_s, R.drawable.tutorial_2_s,
            R.drawable.tutorial_7_s, R.drawable.tutorial_10_s, R.drawable.tutorial_12_s };

    @Override
    public int[] getViewMap() {
        // Returns the static array itself, so a caller that writes to it changes it for every
        // later caller.
        return sViewMap;
    }

    @Override
    public int[] getBackgroundMap() {
        return sBackgroundMap;
    }

    @Override
    public int[] getTransparencyMap() {
        return sTransparencyMap;
    }
}
