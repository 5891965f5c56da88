/*
 * Names four asset kinds and maps each to and from a fixed integer code from 0 to 3.
 */
package com.syvoria.metlifeinfinitycore.enums;

public enum AssetType {
	Image,
	Video,
	Document,
	Audio;
	

	/**
	 * Returns -1 only when no case matches; a null argument throws before any case is tried.
	 */
	public static int toInt(AssetType assetType) {
		switch (assetType) {
			case Image:
				return 0;
			case Video:
				return 1;
			case Document:
				return 2;
			case Audio:
				return 3;
		}
		return -1;
	}
	
	public static AssetType fromInt(int assetType) {
		switch (assetType) {
			case 0:
				return AssetType.Image;
			case 1:
				return AssetType.Video;
			case 2:
				return AssetType.Document;
			case 3:
				return AssetType.Audio;
		}
		// Any code outside 0 to 3 falls back to Document, so fromInt(7) gives Document rather than
		// failing.
		return AssetType.Document;
	}
	
	
}
