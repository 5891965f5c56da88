/*
 * Entity kinds with fixed integer codes 1 to 4, which toInt returns, for example when image cache
 * keys are built.
 */
package com.syvoria.metlifeinfinitycore.cache.common;

public enum EEntityType {
ASSET(1), COLLECTION(2), DESIGNATE(3), DESIGNATES_GROUP(4);

private int mIndex;

private EEntityType(int index) {
	mIndex = index;
}

public int toInt() {
	return mIndex;
}
}
