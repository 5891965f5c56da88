/*
 * Separates an initial designate load from the adding of a new designate.
 */
package com.syvoria.metlifeinfinitycore.enums;

public enum DesignateLoadMode {
	InitialLoad,
	NewDesignate
}
