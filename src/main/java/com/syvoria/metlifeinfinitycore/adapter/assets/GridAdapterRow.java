/*
 * Renders one grid row of up to three image thumbnails and opens an asset when its thumbnail is
 * tapped. getView reuses a recycled view through the holder in its tag. setImage wires each filled
 * slot with a thumbnail source, the asset tag and a click listener.
 */
package com.syvoria.metlifeinfinitycore.adapter.assets;

import android.view.LayoutInflater;
import android.view.View;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.adapter.IListItemClickedListener;
import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.common.interfaces.ILifeCycleContainer;
import com.syvoria.metlifeinfinitycore.control.LoadingLayout;
import org.javatuples.Triplet;

public class GridAdapterRow implements AdapterRow {		
	final LayoutInflater mInflater;
	final Triplet<AssetBrief, AssetBrief, AssetBrief> mTriplet;
	private IListItemClickedListener<AssetBrief> mListItemClickedListener;
	private final ILifeCycleContainer mLifecycleContainer;
	
	public GridAdapterRow(LayoutInflater inflater, Triplet<AssetBrief, AssetBrief, AssetBrief> triplet, IListItemClickedListener<AssetBrief> listItemClickedListener, ILifeCycleContainer lifecycleContainer) {
		 mInflater = inflater;
		 mTriplet = triplet;
		 mListItemClickedListener = listItemClickedListener;
		 mLifecycleContainer = lifecycleContainer;
	}
	
	public View getView(View convertView) {
		View v;
		ImageRowViewHolder holder;
		// A new view is inflated only when none is recycled; the holder stored in the tag spares
		// later findViewById calls.
		if (convertView == null) {  
			v = mInflater.inflate(R.layout.listitem_assets_triple, null);
			holder = new ImageRowViewHolder(
					(LoadingLayout)v.findViewById(R.id.lt_asset1),
					(LoadingLayout)v.findViewById(R.id.lt_asset2),
					(LoadingLayout)v.findViewById(R.id.lt_asset3));		                
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ImageRowViewHolder)v.getTag();
		}
			
        // set images
		setImage(holder.imageView1, mTriplet.getValue0());
		if (mTriplet.getValue1() != null) {
			// Visibility is reset to VISIBLE because a recycled view may have hidden this slot for
			// a shorter row. INVISIBLE, unlike GONE, keeps the slot's space, so the filled
			// thumbnails stay in their columns.
			holder.imageView2.setVisibility(View.VISIBLE);
			setImage(holder.imageView2, mTriplet.getValue1());
		}
		else
			holder.imageView2.setVisibility(View.INVISIBLE);	
		
		if (mTriplet.getValue2() != null) {
			holder.imageView3.setVisibility(View.VISIBLE);
			setImage(holder.imageView3, mTriplet.getValue2());
		}
		else
			holder.imageView3.setVisibility(View.INVISIBLE);		
		return v;
	}
	
	private void setImage(LoadingLayout imageView, AssetBrief assetBrief) {

        mLifecycleContainer.addElement(imageView);

        imageView.setBitmap(AssetsAdapterHelper.getBitmapSource(assetBrief, true));
		// The asset rides on the view tag, so the listener reads it at click time; a recycled view
		// retagged for another asset opens that one.
		imageView.setTag(R.id.asset, assetBrief);
		imageView.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				AssetBrief asset = (AssetBrief)v.getTag(R.id.asset);
				mListItemClickedListener.onOpen(asset);
			};
		});
	}
	
	
	@Override
	public int getViewType() {
		return 0;
	}
	
	/*** view holders ***/
	private class ImageRowViewHolder {
		public LoadingLayout imageView1;
		public LoadingLayout imageView2;
		public LoadingLayout imageView3;		
		public ImageRowViewHolder(LoadingLayout imageView1, LoadingLayout imageView2, LoadingLayout imageView3) {
			this.imageView1 = imageView1;
			this.imageView2 = imageView2;
			this.imageView3 = imageView3;			
		}
	}	
	
}
