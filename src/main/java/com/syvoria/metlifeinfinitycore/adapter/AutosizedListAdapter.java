/*
 * Serves as the base list adapter that keeps its own item list instead of the ArrayAdapter's
 * storage, and reports its count from that list. calculateHeight works out the total pixel height
 * of fixed-size tiles and the dividers between them, and changeData swaps the list and notifies
 * observers.
 */
package com.syvoria.metlifeinfinitycore.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.control.IHeightCalculatingAdapter;

import java.util.ArrayList;

public class AutosizedListAdapter<T> extends ArrayAdapter<T> implements IHeightCalculatingAdapter {

    protected Context _context;
    protected ArrayList<T> _list;
    protected IListItemClickedListener<T> _listItemClickedListener;

    protected ArrayList<T> getList() {
        return _list;
    }

    public AutosizedListAdapter(Context context, ArrayList<T> collections, IListItemClickedListener<T> listItemClickedListener) {
        // The superclass gets no items, so its internal storage stays empty and getCount below has
        // to read _list.
        super(context, R.layout.listitem_collection);
        _list = collections;
        _listItemClickedListener = listItemClickedListener;
        _context = context;
    }

    @Override
    public int calculateHeight() {
        int count = getCount();
        final int height;
        if (count == 0) {
            height = 0;
        } else {
            int height_size_tile_with_margin = (int) _context.getResources().getDimension(R.dimen.size_tile_with_margin);
            // Dividers sit only between tiles; for example, 3 tiles of 100px with 2px dividers
            // give 300 + 2×2 = 304. The count==0 branch keeps (count-1) from going negative.
            final int cellsSpace = (count - 1) * (int) _context.getResources().getDimension(R.dimen.height_list_divider);
            height = (count * height_size_tile_with_margin) + cellsSpace;
        }
        return height;
    }

    protected int getDisplayWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
    //region abstracts and overrides
    @Override
    public int getCount() {
        return _list.size();
    }
    //endregion

    public void changeData(ArrayList<T> list) {
        // Keeps the given list by reference without copying, so later changes to it show up on the
        // next redraw.
        _list = list;
        notifyDataSetChanged();
    }

}
