package com.syvoria.metlifeinfinitycore.common;

/**
 * Collection types used in filters
 *
 */
public enum CollectionType
{
    /**
     * Each value adds one condition in CollectionBrief.filterCollections, and the conditions are
     * combined with AND.
     */
    LOCKED,
    UNLOCKED,
    TEMPLATE,
    USER_OWNED
}
