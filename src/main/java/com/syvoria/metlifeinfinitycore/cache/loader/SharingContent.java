/*
 * Serializable list of assets to share, built either from ready Asset objects or from a type and
 * file path wrapped in a new Asset. getAssets returns a read-only view of the list, so later
 * additions show through it but callers cannot change it.
 */
package com.syvoria.metlifeinfinitycore.cache.loader;

import com.syvoria.metlifeinfinitycore.common.Asset;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SharingContent implements Serializable {
private List<Asset> mAssetsToShare = new ArrayList<Asset>();

public SharingContent() {
}

public void addAsset(AssetType assetType, String filePath) {
	Asset asset = new Asset();
	asset.setAssetType(assetType);
	asset.setFilePath(filePath);
	mAssetsToShare.add(asset);
}

public void addAsset(Asset asset) {
	mAssetsToShare.add(asset);
}

public List<Asset> getAssets() {
	return Collections.unmodifiableList(mAssetsToShare);
}
}
