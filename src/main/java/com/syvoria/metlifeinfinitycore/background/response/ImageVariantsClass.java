/*
 * Describes one image variant: its URI, whether filler bars are added, whether the aspect ratio is
 * kept, and the bar color string.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class ImageVariantsClass {
    public String Uri;
    public boolean AddFillerBars;
    public boolean KeepAspectRatio;
    public String FillerBarColorInArgb;
}
