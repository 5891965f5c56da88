/*
 * Host contract that AddAssetFragment casts its activity to before launching an asset capture.
 */
package com.syvoria.metlifeinfinitycore.fragment;

import com.syvoria.metlifeinfinitycore.common.Collection;

public interface IAddAssetFragment {
	void updateItem();
	Collection getCollection();
}
