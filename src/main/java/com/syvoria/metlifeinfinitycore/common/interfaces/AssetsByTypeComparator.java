/*
 * Orders assets by the integer AssetType.toInt gives for each type, smallest first.
 */
package com.syvoria.metlifeinfinitycore.common.interfaces;

import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.util.Comparator;

/**
 * Compares two assets by type.
 */
public class AssetsByTypeComparator implements Comparator<AssetBrief> {
    @Override
    public int compare(AssetBrief asset1, AssetBrief asset2) {
        Integer asset1Int = AssetType.toInt(asset1.getAssetType());
        Integer asset2Int = AssetType.toInt(asset2.getAssetType());
        // Integer.compareTo gives the sign without subtracting, which could overflow for far-apart
        // values.
        return asset1Int.compareTo(asset2Int);
    }
}
