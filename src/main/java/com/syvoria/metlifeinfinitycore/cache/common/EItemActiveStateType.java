/*
 * Item states that each carry an uppercase text and a number from 0 to 3; toString returns the
 * text and toInt returns the number.
 */
package com.syvoria.metlifeinfinitycore.cache.common;

public enum EItemActiveStateType {
NEW("NEW", 0), ACTIVE("ACTIVE", 1), UPLOADING("UPLOADING", 2), UPLOADED("UPLOADED", 3);

private String mText;
private int mNumber;

private EItemActiveStateType(String text, int number) {
	mText = text;
	mNumber = number;
}

public int toInt() {
	return mNumber;
}

@Override
public String toString() {
	return mText;
}

/**
 * Matches without regard to case by uppercasing the input, so "uploading" gives UPLOADING; null or
 * any unmatched text falls back to NEW.
 */
public static EItemActiveStateType fromString(String value) {
	if (value != null) {
		for (EItemActiveStateType activeState : EItemActiveStateType.values()) {
			if (value.toUpperCase().equals(activeState.toString())) {
				return activeState;
			}
		}
	}

	// Choose NEW by default
	return NEW;
}
}
