/*
 * Modes for an asset load; AddAssetFragment sends one as a string extra.
 */
package com.syvoria.metlifeinfinitycore.enums;

public enum AssetLoadMode {
	InitialAssetLoad,
	DesignateAssetLoad,
	NewAssetLoad,
	AssetReload
}
