package com.syvoria.metlifeinfinitycore.config;

/**
 * The value of {@link FeaturesConfiguration#isDebug} is used to enable Debug build
 */
public class FeaturesConfiguration {
    /*Variable used to enable debug build
     */
    public static final boolean isDebug = false;
}
