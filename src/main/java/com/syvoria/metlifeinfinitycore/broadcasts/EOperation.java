/*
 * Lists the kinds of change an entity event message can report.
 */
package com.syvoria.metlifeinfinitycore.broadcasts;

public enum EOperation {
    ADD,
    UPDATE,
    REMOVE,
    REMOVE_FROM_COLLECTION
}
