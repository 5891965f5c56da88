/*
 * Carries one entity change event: the entity type, the operation, and the ids of the affected
 * objects. It is Serializable so EntityBroadcaster can put it in an intent extra.
 */
package com.syvoria.metlifeinfinitycore.broadcasts;

import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;

import java.io.Serializable;

public class EntityEventMessage implements Serializable {
    private EEntityType mEntityType;
    private EOperation mOperation;
    private Long[] mObjectIds;

    public EntityEventMessage(
        EEntityType type,
        EOperation operation,
        Long[] objectIds) {
        mEntityType = type;
        mOperation = operation;
        mObjectIds = objectIds;
    }

    public EEntityType getType() {
        return mEntityType;
    }

    public EOperation getOperation() {
        return mOperation;
    }

    public Long[] getObjectIds() {
        return mObjectIds;
    }
}
