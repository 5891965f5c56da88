/*
 * Resolves the string resource once at construction. Every bind then puts that text into a
 * listitem_info row, and getCount keeps the list at a single row even though no items are added to
 * the array.
 */
package com.syvoria.metlifeinfinitycore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.R;

/**
 * Adapter with a single item showing one string resource.
 */
public class SingleStringAdapter extends ArrayAdapter<String> {
    
    private final String mValue;
    
    public SingleStringAdapter(Context context, int stringId) {
        super(context, R.layout.listitem_info);
        mValue = context.getResources().getString(stringId);
    }
    
    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if (v == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.listitem_info, null);
        }
        // The position is ignored; every row gets the same stored text.
        TextView text = (TextView) v.findViewById(R.id.text_noassets);
        text.setText(mValue);
        return v;
    }
    
    @Override
    public int getCount() {
        // Fixed at 1, so the list always shows exactly one row whatever the backing array holds.
        return 1;
    }
}
