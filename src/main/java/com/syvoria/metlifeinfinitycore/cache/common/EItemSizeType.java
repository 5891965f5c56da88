/*
 * Size kinds with integer codes THUMB 0, CAROUSEL 1 and FULL 2, converted both ways by the two
 * static methods.
 */
package com.syvoria.metlifeinfinitycore.cache.common;

public enum EItemSizeType {
THUMB, CAROUSEL, FULL;

public static int toInt(EItemSizeType entityType) {
	int result = -1;

	switch (entityType) {
	case THUMB:
		result = 0;
		break;
	case CAROUSEL:
		result = 1;
		break;
	case FULL:
		result = 2;
		break;
	default:
		break;
	}

	return result;
}

/**
 * Any code other than 0 or 1 gives FULL, e.g. 2, -1 or 7.
 */
public static EItemSizeType fromInt(int sizeTypeInt) {
	EItemSizeType result = FULL;

	switch (sizeTypeInt) {
	case 0:
		result = THUMB;
		break;
	case 1:
		result = CAROUSEL;
		break;
	default:
		break;
	}

	return result;
}
}
