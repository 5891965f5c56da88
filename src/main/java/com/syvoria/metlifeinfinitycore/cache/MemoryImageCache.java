/*
 * Keeps decoded bitmaps in an LRU cache whose budget is counted in kilobytes and derived from the
 * app's heap class, and records which cache keys belong to which item id so all of an item's
 * bitmaps can be dropped together. The constructor sizes the cache, then registers the instance
 * for system memory callbacks, where trim levels shrink or empty it. Lookups treat a recycled
 * bitmap as missing, and adds skip keys that already hold a live bitmap. clearCache empties the
 * key map and the LRU together, but keys the LRU evicts on its own stay listed until their item is
 * removed.
 */
package com.syvoria.metlifeinfinitycore.cache;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MemoryImageCache implements ComponentCallbacks2 {

/**
 * Keeps the API 11 call in its own class so it runs only behind the SDK check in
 * calculateMemoryCacheSize.
 */
@TargetApi(11)
private static class ActivityManagerHoneycomb {
	static int getLargeMemoryClass(ActivityManager activityManager) {
		return activityManager.getLargeMemoryClass();
	}
}

/**
 * Keeps the API 12 call in its own class so getBitmapBytes reaches it only when the SDK check
 * allows.
 */
@TargetApi(12)
private static class BitmapHoneycombMR1 {
	static int getByteCount(Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}

public static final String KEY_AUDIO = "Audio";
public static final String KEY_AUDIO_FULL = "AudioFull";
public static final String KEY_AUDIO_UPLOADING = "AudioUploading";
public static final String KEY_AUDIO_UPLOADING_FULL = "AudioUploadingFull";
public static final String KEY_COLLECTION = "Collection";
public static final String KEY_COLLECTION_FULL = "CollectionFull";
public static final String KEY_DESIGNATE = "Designate";
public static final String KEY_DESIGNATE_UPLOADING = "DesignateUploading";
public static final String KEY_DOCUMENT = "Document";
public static final String KEY_DOCUMENT_FULL = "DocumentFull";
public static final String KEY_DOCUMENT_UPLOADING = "DocumentUploading";
public static final String KEY_DOCUMENT_UPLOADING_FULL = "DocumentUploadingFull";
public static final String KEY_IMAGE = "Image";
public static final String KEY_IMAGE_UPLOADING = "ImageUploading";
public static final String KEY_IMAGE_UPLOADING_FULL = "ImageUploadingFull";
public static final String KEY_VIDEO = "Video";
public static final String KEY_VIDEO_UPLOADING = "VideoUploading";
public static final String KEY_VIDEO_UPLOADING_FULL = "VideoUploadingFull";
private static final int INITIAL_KEY_LENGTH = 50;
/**
 * Upper bound in bytes; it is divided by 1024 before being compared with the kilobyte budget, so
 * the cap is 30720 KB.
 */
private static final int MAX_MEM_CACHE_SIZE = 30 * 1024 * 1024;
private LruCache<String, Bitmap> mMemoryCache;
/**
 * Maps an item id to the set of cache keys added for it through the three-argument add; the
 * two-argument add leaves this map untouched.
 */
private Map<Long, Set<String>> mMapItemIdToKeys;

public MemoryImageCache(Context context) {
	int cacheSize = calculateMemoryCacheSize(context);
	// The capacity passed here is in kilobytes, so sizeOf must report kilobytes too; a bitmap
	// under 1024 bytes counts as 0.
	mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return getBitmapBytes(bitmap) / 1024;
		}
	};

	mMapItemIdToKeys = new HashMap<Long, Set<String>>();

	// Registering with the application is what makes onTrimMemory get called.
	MetlifeApplication.getInstance().registerComponentCallbacks(this);
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
}

@Override
public void onLowMemory() {
}

@Override
public void onTrimMemory(int level) {
	// TRIM_MEMORY_MODERATE is the higher level, so it is tested first; levels below
	// TRIM_MEMORY_BACKGROUND leave the cache alone.
	if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
		// evict all entries from the memory cache
		mMemoryCache.evictAll();
	} else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
		// evict around half of the memory cache
		mMemoryCache.trimToSize(mMemoryCache.size() / 2);
	}
}

/**
 * The lookup also marks an existing entry as recently used; a recycled entry reads as null, so it
 * is replaced here and the key is recorded against itemId.
 */
public void addBitmapToMemoryCache(long itemId, String key, Bitmap bitmap) {
	if (getBitmapFromMemCache(key) == null) {
		mMemoryCache.put(key, bitmap);
		addKeyForItemId(itemId, key);
	}
}

public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	if (getBitmapFromMemCache(key) == null) {
		mMemoryCache.put(key, bitmap);
	}
}

/**
 * A bitmap recycled elsewhere is still held by the LRU but is reported as a miss.
 */
public Bitmap getBitmapFromMemCache(String key) {
	Bitmap bitmap = mMemoryCache.get(key);
	if (bitmap != null && bitmap.isRecycled()) {
		bitmap = null;
	}
	return bitmap;
}

public void removeBitmapFromMemoryCache(String key) {
	mMemoryCache.remove(key);
}

/**
 * Removes each recorded key from the LRU, where a key already evicted is simply absent, then drops
 * the item's set.
 */
public void removeAllBitmapsForItemId(long itemId) {
	if (mMapItemIdToKeys.containsKey(itemId)) {
		Set<String> keySet = mMapItemIdToKeys.get(itemId);
		for (String key : keySet) {
			removeBitmapFromMemoryCache(key);
		}
		mMapItemIdToKeys.remove(itemId);
	}
}

public void clearCache() {
	mMapItemIdToKeys.clear();
	mMemoryCache.evictAll();
}

/**
 * Joins the six parts with underscores, e.g. item 42, ASSET (1), ACTIVE (1), THUMB (0), 150 by 150
 * gives "42_1_1_0_150_150".
 */
public String generateImageKey(long itemId, EEntityType entityType, EItemActiveStateType itemActiveState,
							   EItemSizeType itemSizeType, int reqWidth, int reqHeight) {
	StringBuilder builder = new StringBuilder(INITIAL_KEY_LENGTH);
	builder.append(itemId);
	builder.append("_");
	builder.append(entityType.toInt());
	builder.append("_");
	builder.append(itemActiveState.toInt());
	builder.append("_");
	builder.append(EItemSizeType.toInt(itemSizeType));
	builder.append("_");
	builder.append(reqWidth);
	builder.append("_");
	builder.append(reqHeight);

	return builder.toString();
}

/**
 * Creates the item's set on first use; the set ignores a key added twice.
 */
private void addKeyForItemId(long itemId, String key) {
	if (!mMapItemIdToKeys.containsKey(itemId)) {
		mMapItemIdToKeys.put(itemId, new HashSet<String>());
	}

	Set<String> keySet = mMapItemIdToKeys.get(itemId);
	keySet.add(key);
}

/**
 * Uses the large memory class only when the manifest asks for a large heap and the platform
 * supports it. Memory class is in megabytes, so memoryClass * 1024 / 8 is one eighth of it in
 * kilobytes: 64 MB gives 8192 KB, while 512 MB gives 65536 KB and is capped to 30720 KB.
 */
private int calculateMemoryCacheSize(Context context) {
	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
	int memoryClass = am.getMemoryClass();
	if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		memoryClass = ActivityManagerHoneycomb.getLargeMemoryClass(am);
	}

	// Target ~12.5% of the available heap.
	return Math.min((memoryClass * 1024) / 8, MAX_MEM_CACHE_SIZE / 1024);
}

/**
 * Returns the size in bytes of a bitmap.
 */
static int getBitmapBytes(Bitmap bitmap) {
	int result;
	// Before API 12, row bytes times height gives the byte count without the newer call.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
		result = BitmapHoneycombMR1.getByteCount(bitmap);
	} else {
		result = bitmap.getRowBytes() * bitmap.getHeight();
	}

	// A negative count would break the LRU's size accounting, so it fails at once.
	if (result < 0) {
		throw new IllegalStateException("Negative size: " + bitmap);
	}
	return result;
}
}
