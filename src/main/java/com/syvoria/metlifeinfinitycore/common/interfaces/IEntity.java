/*
 * Anything with a numeric id and a cache entity type.
 */
package com.syvoria.metlifeinfinitycore.common.interfaces;

import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;

public interface IEntity {
    long getId();
    EEntityType getType();
}
