/*
 * Holds pending image requests in arrival order: push appends and pop takes the first element, so
 * the list is used first-in first-out despite its Stack type. Callers lock the list itself around
 * clean, push and pop.
 */
package com.syvoria.metlifeinfinitycore.cache.loader;

import android.widget.ImageView;

import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

public class ImageLoaderQueue {
final Vector<ImageToLoad> photosToLoad = new Stack<ImageToLoad>();

// removes all instances of this ImageView
public void clean(ImageView image) {
	// Matches by reference, so every pending request for that exact view is removed through the
	// iterator.
	for (Iterator<ImageToLoad> photosIterator = photosToLoad.iterator(); photosIterator.hasNext(); ) {
		if (photosIterator.next().mImageView == image) {
			photosIterator.remove();
		}
	}
}

/**
 * Returns null and removes nothing when the list is empty.
 */
public ImageToLoad pop() {
	ImageToLoad photoToLoad = peek();
	if (photoToLoad != null) {
		photosToLoad.removeElementAt(0);
	}
	return photoToLoad;
}

public synchronized ImageToLoad peek() {
	int len = photosToLoad.size();
	if (len == 0) {
		return null;
	} else {
		return photosToLoad.firstElement();
	}
}

public void push(ImageToLoad photoToLoad) {
	photosToLoad.addElement(photoToLoad);
}
}
