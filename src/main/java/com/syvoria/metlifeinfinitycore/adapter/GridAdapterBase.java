package com.syvoria.metlifeinfinitycore.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * a generic grid adapter that keeps a list of items and binds each one to a
 * reusable view holder class supplied by the subclass
 * 
 */
public abstract class GridAdapterBase<VIEW_CLASS, ITEM>
	extends BaseAdapter
{
	protected Context				mContext;
	/**
	 * Every mutator calls notifyDataSetChanged after changing the list.
	 */
	protected ArrayList<ITEM>	itemList	= new ArrayList<ITEM>();

	/**
	 * constructor
	 * 
	 * @param c
	 */
	public GridAdapterBase( Context c )
	{
		mContext = c;
	}

	public void add( ITEM item )
	{
		itemList.add( item );
		notifyDataSetChanged();
	}

	public void add( int position, ITEM item )
	{
		itemList.add( position, item );
		notifyDataSetChanged();
	}

	public void remove( int position )
	{
		itemList.remove( position );
		notifyDataSetChanged();
	}

	public void remove( ITEM item )
	{
		itemList.remove( item );
		notifyDataSetChanged();
	}

	/**
	 * The item must already be present, matched by equals. Its instance then replaces the stored
	 * one at the same index. For an absent item, indexOf gives -1 and add throws
	 * IndexOutOfBoundsException.
	 */
	public void update( ITEM item )
	{
		int index = itemList.indexOf( item );
		itemList.remove( item );
		itemList.add( index, item );
		notifyDataSetChanged();
	}

	public void clear()
	{
		// The list is emptied, then notifyDataSetChanged is called.
		itemList.clear();
		notifyDataSetChanged();
	}

	/**
	 * returns the number of items
	 */
	@Override
	public int getCount()
	{
		return itemList.size();
	}

	/**
	 * returns the item at the given position
	 */
	@Override
	public ITEM getItem( int position )
	{
		return itemList.get(position);
	}

	/**
	 * position id.
	 * 
	 * @param position
	 * @return id
	 */
	@Override
	public long getItemId( int position )
	{
		return 0;
	}

	/**
	 * this draws the xml pieces that must be rendered
	 */
	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		// A new row gets a holder and a layout from the subclass, and the holder is stored as the
		// row tag. A recycled row reads that tag back, so subclasses must keep the holder as the
		// row tag.
		ITEM item = itemList.get( position );

		VIEW_CLASS viewClass = null;
		View rowView = convertView;
		
		if(convertView == null)
		{
			viewClass = getViewClass();
			
			// The context must be an Activity; any other Context fails this cast.
			LayoutInflater inflater = ( (Activity)mContext ).getLayoutInflater();
			rowView = inflater.inflate( getAdapterView(), null );
			
			initializeViewClass( viewClass, rowView );
			rowView.setTag( viewClass );
		}
		else
		{
			viewClass = (VIEW_CLASS)rowView.getTag();
		}

		populateViewClass( viewClass, item );

		return rowView;
	}

	protected abstract VIEW_CLASS getViewClass();
	
	protected abstract int getAdapterView();

	protected abstract void initializeViewClass( VIEW_CLASS gridAdapterClass, View rowView );
	
	protected abstract void populateViewClass( VIEW_CLASS gridAdapterClass, ITEM item );
}
