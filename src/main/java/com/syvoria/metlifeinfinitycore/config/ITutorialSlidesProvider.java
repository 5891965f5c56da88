/*
 * Supplies the view, transparency and background int arrays used for tutorial slides.
 */
package com.syvoria.metlifeinfinitycore.config;

public interface ITutorialSlidesProvider {
    int[] getViewMap();
    int[] getTransparencyMap();
    int[] getBackgroundMap();
}
