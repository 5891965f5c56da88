/*
 * Runnable posted to the UI thread that shows a loaded bitmap, or the placeholder when loading
 * produced none, but only if the view is still tagged with the same url.
 */
package com.syvoria.metlifeinfinitycore.cache.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.syvoria.metlifeinfinitycore.control.FadingDrawable;

//Used to display bitmap in the UI thread
public class ImageDisplayer implements Runnable {
private final Bitmap mBitmap;
private final ImageView mImageView;
private final int mPreloadDrawableId;
private String mUrl;

public ImageDisplayer(Bitmap bitmap, ImageView imageView, String url, int preloadDrawableId) {
	mBitmap = bitmap;
	mImageView = imageView;
	mUrl = url;
	mPreloadDrawableId = preloadDrawableId;
}

@Override
public void run() {
	// The view's tag holds the url it currently wants; if the view was reused for another url in
	// the meantime, the result is dropped rather than shown in the wrong place.
	String currentlySetUrl = (String) mImageView.getTag();
	if (currentlySetUrl != null && currentlySetUrl.equals(mUrl)) {
		if (mBitmap != null) {
			FadingDrawable.setBitmap(mImageView, mImageView.getContext(), mBitmap, false);
		} else {
			FadingDrawable.setPlaceholder(mImageView, mPreloadDrawableId, null);
		}
	}
}
}
