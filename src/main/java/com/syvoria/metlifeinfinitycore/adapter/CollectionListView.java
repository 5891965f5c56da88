/*
 * Holds the name text, image and selection checkbox for a single collection row.
 */
package com.syvoria.metlifeinfinitycore.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class CollectionListView {
    protected TextView name;
    protected ImageView image;
    protected CheckBox selected;
}
