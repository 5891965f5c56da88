/*
 * Binds a media-store cursor to a grid of photo cells. Each cell shows a thumbnail requested
 * through ImageLoader and a tick when the cell's file path is in the tick set. The id and data
 * column indexes are resolved once from the constructor's cursor. When set as the grid's scroll
 * listener, the adapter stops requesting thumbnails during drag or fling; once scrolling goes idle
 * it turns loading back on and calls notifyDataSetChanged, so the visible cells bind again and
 * load. Changes to tick appear only after cells are bound again.
 */
package com.syvoria.metlifeinfinitycore.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.cache.loader.ImageLoader;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.util.ArrayList;
import java.util.HashSet;

public class PhotoGridCursorAdapter extends CursorAdapter implements AbsListView.OnScrollListener
{
	private static final class ViewHolder 
	{
		public ImageView imageViewThumb;
		public ImageView imageViewTick;;
	}
	
	private LayoutInflater inflater = null;
	private final AssetType mAssetType;
	/**
	 * Both indexes come from the constructor's cursor, so any cursor used later must have the same
	 * column layout.
	 */
	private final int idIndex;
	private final int dataIndex;
	/**
	 * Holds the data paths of the selected files and is changed directly by callers. As a set, it
	 * holds each path once.
	 */
	public HashSet<String> tick;
	private final ImageLoader mImageLoader;
	
	private boolean mShouldLoadImages = true;
	
	public PhotoGridCursorAdapter(Activity context, Cursor cursor, ImageLoader imageLoader, AssetType assetType)
	{
		super(context, cursor);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		tick = new HashSet<String>();
		mImageLoader = imageLoader;
		mAssetType = assetType;
	}

	public void bindView(View view, Context context, Cursor cursor) 
	{
		ViewHolder holder = (ViewHolder) view.getTag();
		
		final String path = cursor.getString(dataIndex);
		int id = cursor.getInt(idIndex);

		holder.imageViewThumb.setTag(path);
		// The thumbnail view is tagged with the file path and the tick view with the cursor row.
		holder.imageViewTick.setTag(cursor.getPosition());
		// While loading is off, the thumbnail view is left untouched during this bind.
		if (mShouldLoadImages) {
			mImageLoader.displayImage(id, path, holder.imageViewThumb, mAssetType);
		}
		if (tick.contains(path)) {
			holder.imageViewTick.setVisibility(View.VISIBLE);
		} else {
			holder.imageViewTick.setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		View vi = inflater.inflate(R.layout.gridcell_photo_picker, null);
		ViewHolder holder = new ViewHolder();
		holder.imageViewThumb = (ImageView) vi.findViewById(R.id.pfg_image_thumb);
		holder.imageViewTick = (ImageView) vi.findViewById(R.id.pfg_image_tick);
		vi.setTag(holder);
		return vi;
	}
	
	@Override
	public String getItem(int position)
	{
		Cursor cursor = getCursor();
		// Moves the adapter's own cursor to the row and returns that row's data path.
		cursor.moveToPosition(position);
		return cursor.getString(dataIndex);
	}

	public ArrayList<String> getSelectedFilePaths()
	{
		ArrayList<String> photos =  new ArrayList<String>();
		// The list follows HashSet iteration order, not the order in which items were ticked.
		for (String location: tick)
		{
			photos.add(location);
		}
		return photos;
	}
	
	public boolean hasSelectedItems()
	{
	    return (tick.size() > 0 ? true: false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch(scrollState) 
		{
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mShouldLoadImages = true;
				// Rebinding the visible cells now issues the thumbnail requests that were skipped
				// while scrolling.
				notifyDataSetChanged();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mShouldLoadImages = false;
				break;
		}
	}
}
