package com.syvoria.metlifeinfinitycore.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows single views and whole adapters as one list, in the order they were added. A single view
 * is one row that is not clickable as a list item; setActive hides or shows it. Changes in an
 * added adapter change this list too. Each piece keeps its own view types: a view has one, an
 * adapter its own count.
 */
public class MergeAdapter extends BaseAdapter {

    private final List<Piece> mPieces = new ArrayList<Piece>();

    // Set by findPiece (UI thread only).
    private int mPosition;
    private int mTypeOffset;

    private final DataSetObserver mChildObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /**
     * Either a single view or an adapter.
     */
    private static class Piece {
        final ListAdapter adapter;
        final View view;
        boolean active = true;

        Piece(ListAdapter adapter, View view) {
            this.adapter = adapter;
            this.view = view;
        }

        int getCount() {
            if (adapter != null) {
                return adapter.getCount();
            }
            return active ? 1 : 0;
        }

        int getViewTypeCount() {
            return adapter != null ? adapter.getViewTypeCount() : 1;
        }
    }

    public void addAdapter(ListAdapter adapter) {
        mPieces.add(new Piece(adapter, null));
        adapter.registerDataSetObserver(mChildObserver);
        notifyDataSetChanged();
    }

    public void addView(View view) {
        mPieces.add(new Piece(null, view));
        notifyDataSetChanged();
    }

    public void addViews(List<View> views) {
        for (View view : views) {
            mPieces.add(new Piece(null, view));
        }
        notifyDataSetChanged();
    }

    /**
     * An inactive view takes no row. Views not added here are ignored.
     */
    public void setActive(View view, boolean active) {
        for (Piece piece : mPieces) {
            if (piece.view == view) {
                piece.active = active;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : mPieces) {
            count += piece.getCount();
        }
        return count;
    }

    /**
     * The piece at the position, or null; mPosition becomes the position inside the piece and
     * mTypeOffset the number of view types of the pieces before it.
     */
    private Piece findPiece(int position) {
        int typeOffset = 0;
        for (Piece piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                mPosition = position;
                mTypeOffset = typeOffset;
                return piece;
            }
            position -= count;
            typeOffset += piece.getViewTypeCount();
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        Piece piece = findPiece(position);
        if (piece == null) {
            return null;
        }
        return piece.adapter != null ? piece.adapter.getItem(mPosition) : piece.view;
    }

    @Override
    public long getItemId(int position) {
        Piece piece = findPiece(position);
        if (piece != null && piece.adapter != null) {
            return piece.adapter.getItemId(mPosition);
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Piece piece = findPiece(position);
        if (piece == null) {
            return null;
        }
        return piece.adapter != null ? piece.adapter.getView(mPosition, convertView, parent) : piece.view;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Piece piece : mPieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        Piece piece = findPiece(position);
        if (piece == null) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        if (piece.adapter == null) {
            return mTypeOffset;
        }
        int type = piece.adapter.getItemViewType(mPosition);
        return type < 0 ? type : mTypeOffset + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Piece piece = findPiece(position);
        return piece != null && piece.adapter != null && piece.adapter.isEnabled(mPosition);
    }
}
