/*
 * Names four states an activity can be in: new, active, waiting and finished.
 */
package com.syvoria.metlifeinfinitycore.enums;

public enum ActivityState {
	NEW,
	ACTIVE,
	WAITING,
	FINISHED
}
