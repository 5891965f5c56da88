/*
 * Names two communication channels and maps them to and from integer codes, with Email as 0 and
 * Sms as 1.
 */
package com.syvoria.metlifeinfinitycore.enums;

public enum CommunicationType {
	
	Email,
	Sms;

	public static CommunicationType fromInt(int type) {
		switch (type) {
			case 0:
				return CommunicationType.Email;
			case 1:
				return CommunicationType.Sms;
		}
		// Unknown codes default to Email, so fromInt(5) returns Email.
		return CommunicationType.Email;
	}
	
	public static int toInt(CommunicationType type) {
		switch (type) {
			case Email:
				return 0;
			case Sms:
				return 1;
		}
		return -1;
	}
}
