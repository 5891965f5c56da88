/*
 * Contract for the "add" menu actions: each receives the calling context and, except
 * addCollection, the collection being viewed.
 */
package com.syvoria.metlifeinfinitycore.menu;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.common.Collection;

public interface IMenuContextActionManager {
    /**
     * Needs no collection, since it starts a new one.
     */
    void addCollection(Context context);

    void addDesignate(Context context, Collection currentCollection);

    void addFile(Context context, Collection currentCollection);

    void addPicture(Context context, Collection currentCollection);

    void addVideo(Context context, Collection currentCollection);

    void addAudio(Context context, Collection currentCollection);
}
