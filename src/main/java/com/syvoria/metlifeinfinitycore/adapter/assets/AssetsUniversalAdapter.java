/*
 * Feeds a list that shows image assets three to a row and every other asset in a row of its own.
 * prepareTriples turns the asset list into AdapterRow objects held in mRows, grid rows first and
 * then list rows. The count, item and view methods below read mRows rather than ArrayAdapter's own
 * storage. Each row builds its own view, so getView only delegates to it. changeData rebuilds
 * mRows and then notifies the list.
 */
package com.syvoria.metlifeinfinitycore.adapter.assets;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.adapter.EListType;
import com.syvoria.metlifeinfinitycore.adapter.IListItemClickedListener;
import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.common.interfaces.ILifeCycleContainer;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import org.javatuples.Triplet;

import java.util.ArrayList;

public class AssetsUniversalAdapter extends ArrayAdapter<AdapterRow> {
	
    /**
     * Only its size is used: getViewTypeCount returns 2, so row view types must be 0 or 1, which
     * are the values GridAdapterRow and ListAdapterRow return.
     */
    private enum RowType {
        IMAGE_ROW,
        VIDEODOCUMENT_ROW
    }
    
    // adapter wrapped rows
    protected ArrayList<AdapterRow> mRows = new ArrayList<AdapterRow>();	
	protected IListItemClickedListener<AssetBrief> mListItemClickedListener;	
	
	protected Context mContext;
	protected boolean isEditable = false;
	private final ILifeCycleContainer mLifecycleContainer;
    private final int mDisplayWidth;	

	public AssetsUniversalAdapter(ILifeCycleContainer lifecycleContainer, ArrayList<AssetBrief> collection, IListItemClickedListener<AssetBrief> listItemClickedListener, boolean isEditable) {
		super(lifecycleContainer.getContext(), R.layout.listitem_collection);
		mListItemClickedListener = listItemClickedListener;
		mContext = lifecycleContainer.getContext();
		mLifecycleContainer = lifecycleContainer;
		this.isEditable = isEditable;
		// Width in pixels, passed to each list row to size its clickable area; it is read once
		// here and kept in a final field.
		mDisplayWidth = getDisplayWidth();		
		prepareTriples(collection);
	}

	public void prepareTriples(ArrayList<AssetBrief> collection) {
		// A new list replaces the old one, so earlier rows are dropped rather than appended to.
		mRows = new ArrayList<AdapterRow>();
	    // filter and prepare only images
	    ArrayList<AssetBrief> photos = extractOnlyPhotos(collection);
		// construct triplets to pass them to the adapter
		AssetBrief[] assets = new AssetBrief[3];
		Triplet<AssetBrief, AssetBrief, AssetBrief> triplet;		
		int i;
		// Photos are buffered three at a time and flushed when the next group starts. Example with
		// 7 photos: at i=3 the row (p0,p1,p2) is added, at i=6 the row (p3,p4,p5) is added, and
		// after the loop (p6,null,null) is added, giving 3 grid rows.
		for (i = 0; i < photos.size(); i++) {
			if ((i % 3) == 0 && assets[0] != null) {
				triplet = new Triplet<AssetBrief, AssetBrief, AssetBrief>(assets[0], assets[1], assets[2]);
				mRows.add(new GridAdapterRow(LayoutInflater.from(MetlifeApplication.getInstance()), triplet, mListItemClickedListener, mLifecycleContainer));
				assets = new AssetBrief[3];
			}
			assets[i % 3] = photos.get(i);
		}		
		// Flushes the last, possibly partial group; with no photos assets[0] stays null and no
		// grid row is made.
		if (assets[0] != null) {
			triplet = new Triplet<AssetBrief, AssetBrief, AssetBrief>(assets[0], assets[1], assets[2]);
			mRows.add(new GridAdapterRow(LayoutInflater.from(MetlifeApplication.getInstance()), triplet, mListItemClickedListener, mLifecycleContainer));				
		}
			
		// filter and prepare videos and documents
		ArrayList<AssetBrief> other = filterAssets(collection);		
		// Each non-image asset gets its own list row, editable or selectable according to the flag
		// given to the constructor.
		for (i = 0; i < other.size(); i++) {
			mRows.add(new ListAdapterRow(LayoutInflater.from(MetlifeApplication.getInstance()), other.get(i), mListItemClickedListener, isEditable ? EListType.EDITABLE : EListType.SELECTABLE, mDisplayWidth, mLifecycleContainer));												
		}		
	}

    /**
     * keeps every asset that is not an image
     */
    private ArrayList<AssetBrief> filterAssets(ArrayList<AssetBrief> assets) {
        ArrayList<AssetBrief> assetsFiltered = new ArrayList<AssetBrief>();
        for(AssetBrief asset : assets) {
            if(asset.getAssetType() != AssetType.Image)
                assetsFiltered.add(asset);
        }
        return assetsFiltered;
    }

    /**
     * keeps only image assets
     */
    private ArrayList<AssetBrief> extractOnlyPhotos(ArrayList<AssetBrief> assets) {
        ArrayList<AssetBrief> photosOnly = new ArrayList<AssetBrief>();
        for(AssetBrief asset : assets)
            if(asset.getAssetType() == AssetType.Image)
                photosOnly.add(asset);
        return photosOnly;
    }

	protected int getDisplayWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    return size.x;
	}		
	
	@Override
	public int getViewTypeCount() {		
		return RowType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		return mRows.get(position).getViewType();
	}
	
	@Override
	public int getCount() {
		return mRows.size();
	}
	
    @Override
    public AdapterRow getItem(int position) {		
    	return mRows.get(position);
    }
    
    @Override
    public long getItemId(int position) {
    	// Position doubles as id, so after changeData the same id can refer to a different asset.
    	return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {		
    	return mRows.get(position).getView(convertView);
    }
    
	public void changeData(ArrayList<AssetBrief> collection) {		
        // rebuild the rows from the given data only
        prepareTriples(collection);
        notifyDataSetChanged();
	}	
	
}
