/*
 * Contract for one list row: builds or refills its view and reports its view type.
 */
package com.syvoria.metlifeinfinitycore.adapter.assets;

import android.view.View;

public interface AdapterRow {
	View getView(View convertView);
	int getViewType(); 
}
