/*
 * Host contract that AddMenuFragment casts its activity to; it supplies the collection for menu
 * actions.
 */
package com.syvoria.metlifeinfinitycore.fragment;

import com.syvoria.metlifeinfinitycore.common.Collection;

public interface IAddMenuFragment {
	Collection getCollection();
}
