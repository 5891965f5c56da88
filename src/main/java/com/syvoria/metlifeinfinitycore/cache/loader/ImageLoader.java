/*
 * Loads thumbnails for image views in the background. displayImage serves a memory-cache hit at
 * once; otherwise it shows a placeholder for the asset type and queues a request. Worker threads,
 * one per processor and started by the first queued request, take requests in arrival order,
 * decode them from the media store or a file path, cache them under their url and post an
 * ImageDisplayer to the view's activity. The queue's list is the shared lock and wait/notify
 * monitor between queuePhoto and the workers. A result reaches the screen only if the view's tag
 * equals its url, and this class never sets that tag.
 */
package com.syvoria.metlifeinfinitycore.cache.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syvoria.android.BitmapUtils;
import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.cache.ImageCache;
import com.syvoria.metlifeinfinitycore.cache.MemoryImageCache;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.control.FadingDrawable;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.io.File;

public class ImageLoader {
private MemoryImageCache mMemoryCache;
private ImageLoaderQueue mLoaderQueue;

/**
 * One worker per available processor, read once when the class loads.
 */
private static final int THREAD_COUNT = Runtime.getRuntime().availableProcessors();
private final PhotosLoader[] photoLoaderThreads;

private int mDefaultImageDrawableId;
private int mDefaultDocumentDrawableId;
private int mDefaultVideoDrawableId;
private int mDefaultAudioDrawableId;
private Context mContext;

/**
 * Target size in pixels used by the four-argument displayImage.
 */
private int mDefaultBitmapSize = 150;

class PhotosLoader extends Thread {
	@Override
	public void run() {

		try {
			// Loops until interrupted: an interrupt during wait ends run through the
			// InterruptedException, and otherwise the interrupted check after each pass ends it.
			while (true) {
				// thread waits until there are images in the
				// queue to be loaded
				synchronized (mLoaderQueue.photosToLoad) {
					// wait releases the lock so queuePhoto can push and notifyAll; the size is
					// checked again after waking because another worker may have taken the item.
					if (mLoaderQueue.photosToLoad.size() == 0) {
						mLoaderQueue.photosToLoad.wait();
					}
				}
				if (mLoaderQueue.photosToLoad.size() != 0) {
					ImageToLoad photoToLoad;
					synchronized (mLoaderQueue.photosToLoad) {
						// pop returns null when another worker emptied the queue first, and the
						// null check below covers that case.
						photoToLoad = mLoaderQueue.pop();
					}
					
					if (photoToLoad != null) {
						Bitmap bmp = null;
						try {
							bmp = downloadBitmap(photoToLoad);
						} catch (RuntimeException ex) {
							AutoTagLogger.w("Failed to load image", ex);
						}
						if (bmp != null) {
							// Bitmaps loaded here are cached under their url with item id -1,
							// which is the key displayImage looks up.
							mMemoryCache.addBitmapToMemoryCache(-1, photoToLoad.mUrl, bmp);
						}
						String tag = (String) photoToLoad.mImageView.getTag();
						// Checked before posting so a view reused for another url is skipped;
						// ImageDisplayer checks again on the UI thread.
						if (tag != null && tag.equals(photoToLoad.mUrl)) {
							ImageDisplayer bitmapDisplayer = new ImageDisplayer(bmp, photoToLoad.mImageView,
									photoToLoad.mUrl, getDefaultDrawableId(photoToLoad.mAssetType));
							try {
								// Only views whose context is an Activity can be posted to; any
								// other context or any exception drops the result without notice.
								Activity activity = (Activity) photoToLoad.mImageView.getContext();
								activity.runOnUiThread(bitmapDisplayer);
							} catch (Exception ex) {
								//ignore it
							}
						}
					}
				}

				if (Thread.interrupted()) {
					break;
				}
			}
		} catch (InterruptedException e) {
		} catch (Exception ex) {
		}
	}
}

public ImageLoader(Context context, int defaultImageDrawableId, int defaultDocumentDrawableId,
				   int defaultVideoDrawableId, int defaultAudioDrawableId) {
	mContext = context;
	mDefaultImageDrawableId = defaultImageDrawableId;
	mDefaultDocumentDrawableId = defaultDocumentDrawableId;
	mDefaultVideoDrawableId = defaultVideoDrawableId;
	mDefaultAudioDrawableId = defaultAudioDrawableId;
	mMemoryCache = ImageCache.getMemoryImageCache();
	mLoaderQueue = new ImageLoaderQueue();

	photoLoaderThreads = new PhotosLoader[THREAD_COUNT];
	for (int i = 0; i < THREAD_COUNT; i++) {
		photoLoaderThreads[i] = new PhotosLoader();
	}
}

public void displayImage(int mediaStoreId, String url, ImageView imageView, AssetType assetType) {
	displayImage(mediaStoreId, url, imageView, mDefaultBitmapSize, assetType);
}

/**
 * Any failure in the lookup or the queuing falls back to setting the asset type's default drawable
 * directly.
 */
public void displayImage(int mediaStoreId, String url, ImageView imageView, int bitmapSizeInPixels,
						 AssetType assetType) {
	try {
		Bitmap bitmap = mMemoryCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			FadingDrawable.setBitmap(imageView, mContext, bitmap, false);
		} else {
			int placeholderImageId = getDefaultDrawableId(assetType);
			FadingDrawable.setPlaceholder(imageView, placeholderImageId, null);
			queuePhoto(mediaStoreId, url, imageView, bitmapSizeInPixels, assetType);
		}
	} catch (Exception e) {
		imageView.setImageResource(getDefaultDrawableId(assetType));
	}
}

/**
 * Asset types not listed fall back to the image placeholder.
 */
private int getDefaultDrawableId(AssetType assetType) {
	int defaultDrawableId;
	switch (assetType) {
		case Image:
			defaultDrawableId = mDefaultImageDrawableId;
			break;
		case Video:
			defaultDrawableId = mDefaultVideoDrawableId;
			break;
		case Document:
			defaultDrawableId = mDefaultDocumentDrawableId;
			break;
		case Audio:
			defaultDrawableId = mDefaultAudioDrawableId;
			break;
		default:
			defaultDrawableId = mDefaultImageDrawableId;
	}

	return defaultDrawableId;
}

private void queuePhoto(int mediaStoreId, String url, ImageView imageView, int bitmapSizeInPixels,
						AssetType assetType) {
	// Earlier pending requests for the same view are dropped so that only its latest url gets
	// loaded.
	synchronized (mLoaderQueue.photosToLoad) {
		mLoaderQueue.clean(imageView);
	}
	ImageToLoad imageToLoad = new ImageToLoad(mediaStoreId, url, imageView, bitmapSizeInPixels, assetType);
	synchronized (mLoaderQueue.photosToLoad) {
		mLoaderQueue.push(imageToLoad);
		mLoaderQueue.photosToLoad.notifyAll();
	}

	// start thread if it's not started yet
	for (int i = 0; i < photoLoaderThreads.length; i++) {
		if (photoLoaderThreads[i].getState() == Thread.State.NEW) {
			photoLoaderThreads[i].start();
		}
	}
}

/**
 * Tries the media store thumbnail first when mMediaStoreId is non-zero, then the file at mUrl:
 * images are decoded with bounds from mPhotoSizeInPixels, and any other asset type gets a video
 * thumbnail. An empty url, a missing file, a failed decode or any exception in the file step
 * yields null.
 */
public Bitmap downloadBitmap(ImageToLoad imageToLoad) {
	Bitmap bmp;

	if (TextUtils.isEmpty(imageToLoad.mUrl)) {
		bmp = null;
	} else {
		if (imageToLoad.mMediaStoreId != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 2 halves the width and height of the media store thumbnail.
			options.inSampleSize = 2;

			if (imageToLoad.mAssetType == AssetType.Image) {
				bmp = MediaStore.Images.Thumbnails
						.getThumbnail(MetlifeApplication.getInstance().getContentResolver(),
								imageToLoad.mMediaStoreId,
								MediaStore.Images.Thumbnails.MINI_KIND, options);
				if (bmp != null) {
					return bmp;
				}
			} else {
				bmp = MediaStore.Video.Thumbnails
						.getThumbnail(MetlifeApplication.getInstance().getContentResolver(),
								imageToLoad.mMediaStoreId,
								MediaStore.Video.Thumbnails.MINI_KIND, options);
				if (bmp != null) {
					return bmp;
				}
			}
		}

		File file = new File(imageToLoad.mUrl);
		try {
			if (file.exists()) {
				if (imageToLoad.mAssetType == AssetType.Image) {
					BitmapFactory.Options o2 = BitmapUtils.decodeInBounds(file, imageToLoad.mPhotoSizeInPixels);

					bmp = BitmapFactory.decodeFile(file.getPath(), o2);
					if (bmp != null) {
						return bmp;
					}
				} else {
					bmp = ThumbnailUtils.createVideoThumbnail(imageToLoad.mUrl, MediaStore.Video.Thumbnails.MINI_KIND);
					if (bmp != null) {
						return bmp;
					}
				}
			}
		} catch (Exception e) {
		}

		bmp = null;
	}

	return bmp;
}

/**
 * Each running worker sees the interrupt either in wait or at its next loop check.
 */
public void stopThread() {
	for (int i = 0; i < photoLoaderThreads.length; i++) {
		photoLoaderThreads[i].interrupt();
	}
}
}
