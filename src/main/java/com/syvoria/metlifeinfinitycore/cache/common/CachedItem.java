/*
 * Mutable holder that pairs a cached value with its last-modified date; both can be replaced after
 * construction, and neither is checked for null.
 */
package com.syvoria.metlifeinfinitycore.cache.common;

import java.util.Date;

public class CachedItem<T> {
private Date mLastModifiedDate;
private T mItem;

public CachedItem(T item, Date lastModifiedDate) {
	mItem = item;
	mLastModifiedDate = lastModifiedDate;
}

public T getItem() {
	return mItem;
}

public void setItem(T item) {
	mItem = item;
}

public Date getLastModifiedDate() {
	return mLastModifiedDate;
}

public void setLastModifiedDate(Date lastModifiedDate) {
	mLastModifiedDate = lastModifiedDate;
}
}
