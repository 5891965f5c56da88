/*
 * Contract for a cache of image bytes plus an address string. Each entry is keyed by item id, item
 * type, active state and size type. Beyond adding, updating, deleting and reading single entries,
 * it can empty the cache, report the storage size and evict entries until a size target is met.
 */
package com.syvoria.metlifeinfinitycore.database;

import android.util.Pair;

public interface IImageTable {

	public void addImage(long itemId, int itemType, int itemActiveState, int itemSizeType, String address, byte[] data) throws Exception;
	public void updateImage(long itemId, int itemType, int itemActiveState, int itemSizeType, String address,byte[] data) throws Exception;
	public void deleteImage(long itemId, int itemType, int itemActiveState, int itemSizeType) throws Exception;
	public Pair<byte[], String> getImage(long itemId, int itemType, int itemActiveState, int itemSizeType) throws Exception;	
	void truncateImages() throws Exception;
	
	public long calculateDatabaseSize() throws Exception;
	public void shrinkDatabase(long size) throws Exception;

	public int numberOfCachedImages(long itemId, int itemType, int itemActiveState, int itemSizeType) throws Exception;
}
