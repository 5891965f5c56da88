/*
 * Callbacks for choosing when a collection is released: on a date, after death, now, or withdrawn.
 */
package com.syvoria.metlifeinfinitycore.fragment;

import com.syvoria.metlifeinfinitycore.common.Collection;

import java.util.Date;

public interface ISendDateFragment {
	Collection getCollection();

	void releaseOn(Date date);

	void releaseAfterDeath();

	void releaseNow();

	void unrelease();
}
