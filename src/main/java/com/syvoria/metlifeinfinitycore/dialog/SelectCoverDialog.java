/*
 * Lets the user pick one asset as a cover from a grid of thumbnails. The grid's adapter draws a
 * tick on the cell whose id matches mSelectedAssetId. That field starts as the id passed in and
 * changes on each click. The ok button hands mSelectedAsset to the listener's dialogPositive and
 * the cancel button calls dialogNegative, each after dismissing.
 */
package com.syvoria.metlifeinfinitycore.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.adapter.assets.AssetsAdapterHelper;
import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.control.LoadingLayout;
import com.syvoria.utilities.ViewHolder;

import java.util.List;

public class SelectCoverDialog extends DialogBase
{
	public interface ISelectCoverDialogListener
	{
		void dialogPositive(AssetBrief assetBrief);

		void dialogNegative();
	}

	private final AssetsAdapter mAdapter;
	private List<AssetBrief> mAssets;
	/**
	 * Only this id drives the tick, while mSelectedAsset stays null until a cell is clicked, so
	 * pressing ok straight away passes null even when an initial id was given.
	 */
	public long mSelectedAssetId = -1;
	public AssetBrief mSelectedAsset;
	private ISelectCoverDialogListener mListener;

	public SelectCoverDialog(Context context, List<AssetBrief> assets, long selectedAssetId, final ISelectCoverDialogListener listener)
	{
		super(context, R.layout.dialog_cover_chooser);

		mAssets = assets;
		mSelectedAssetId = selectedAssetId;
		mListener = listener;

		GridView gridView = ((GridView) getView().findViewById(R.id.images_grid));

		mAdapter = new AssetsAdapter(context, R.layout.gridcell_cover_picker, assets);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
			{
				AssetBrief item = mAdapter.getItem(position);
				// Clicking the cell that is already selected leaves both fields unchanged.
				if (mSelectedAssetId != item.getId())
				{
					mSelectedAssetId = item .getId();
					mSelectedAsset = item;
				}

				// Redraws the visible cells so the tick moves to the new selection.
				mAdapter.notifyDataSetChanged();
			}
		});

		gridView.setAdapter(mAdapter);

		View cancel = getView().findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tryDismiss();
				mListener.dialogNegative();
			}
		});

		View ok = getView().findViewById(R.id.button_ok);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tryDismiss();
				mListener.dialogPositive(mSelectedAsset);
			}
		});
	}

	/**
	 * Serves cells straight from the list passed to the dialog, and the layout id given to the
	 * superclass plays no part in drawing because getView inflates the grid cell itself.
	 */
	private class AssetsAdapter extends ArrayAdapter<AssetBrief>
	{
		private final List<AssetBrief> mData;

		public AssetsAdapter(Context context, int textViewResourceId, List<AssetBrief> objects)
		{
			super(context, textViewResourceId, objects);
			mData = objects;
		}

		@Override
		public AssetBrief getItem(int position)
		{
			return mData.get(position);
		}

		@Override
		public int getCount()
		{
			return mData.size();
		}

		@SuppressWarnings("UnnecessaryLocalVariable")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;

			// The grid recycles cells, so a new one is inflated only when no old cell is offered
			// for reuse.
			if (view == null)
			{
				view = LayoutInflater.from(getContext()).inflate(R.layout.gridcell_cover_picker, null);
			}

			AssetBrief assetBrief = mData.get(position);

			LoadingLayout imageView = ViewHolder.get(view, R.id.pfg_image_thumb);
			imageView.setBitmap(AssetsAdapterHelper.getBitmapSource(assetBrief, true));

			ImageView imageViewTick = ViewHolder.get(view, R.id.pfg_image_tick);

			// Both branches set visibility because a recycled cell may still show the tick from
			// the item it drew before.
			if (mSelectedAssetId == assetBrief.getId())
			{
				imageViewTick.setVisibility(View.VISIBLE);
			}
			else
			{
				imageViewTick.setVisibility(View.INVISIBLE);
			}

			return view;
		}
	}
}
