/*
 * One queued request: the view to fill, the url or file path to load, the decode size in pixels,
 * the asset type, and a media store id where 0 skips the media store lookup.
 */
package com.syvoria.metlifeinfinitycore.cache.loader;

import android.widget.ImageView;

import com.syvoria.metlifeinfinitycore.enums.AssetType;

public class ImageToLoad {
public String mUrl;
public ImageView mImageView;
public final int mPhotoSizeInPixels;
public int mMediaStoreId;
public AssetType mAssetType;

public ImageToLoad(int mediaStoreId, String url, ImageView imageView, int photoSizeInPixels, AssetType assetType) {
	mUrl = url;
	mImageView = imageView;
	mPhotoSizeInPixels = photoSizeInPixels;
	mMediaStoreId = mediaStoreId;
	mAssetType = assetType;
}
}
