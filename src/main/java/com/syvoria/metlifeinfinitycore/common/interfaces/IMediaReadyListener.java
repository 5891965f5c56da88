package com.syvoria.metlifeinfinitycore.common.interfaces;

import com.syvoria.metlifeinfinitycore.common.AssetBrief;

/**
 * Notification about new media load.
 */
public interface IMediaReadyListener {
    /**
     * Notification about new available media.
     */
    void ready(AssetBrief brief);
}
