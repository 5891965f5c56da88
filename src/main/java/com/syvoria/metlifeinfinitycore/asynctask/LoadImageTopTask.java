/*
 * Loads one bitmap through ImageCache in the background and shows it in every ImageView registered
 * with add. When both an active and a waiting view are given, onPostExecute reveals the first and
 * hides the second once the bitmap is set. A load error is logged and cancels the task, so
 * onPostExecute does not run and the views stay unchanged.
 */
package com.syvoria.metlifeinfinitycore.asynctask;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.syvoria.metlifeinfinitycore.cache.ImageCache;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.util.ArrayList;

public class LoadImageTopTask extends AsyncTask<Void, String, Bitmap>
{
	private AssetType _assetType;
	private long _itemId;
	private long _itemFileId;
    private EEntityType _itemType;
    private EItemActiveStateType _itemState;
    private EItemSizeType _itemSize;
    private String _url;
    private Point _imageSize;
    
    private View _active;
    private View _waiting;
    
    /**
     * Filled by add; every view added before onPostExecute runs receives the same bitmap.
     */
    private ArrayList<ImageView> _images;
    
    public LoadImageTopTask(long itemId, long itemFileId, AssetType assetType, EEntityType itemType, EItemActiveStateType itemState, 
    		EItemSizeType itemSize, String url, Point imageSize, View active, View waiting)
    {
    	_itemId = itemId;
    	_itemType = itemType;
    	_itemState = itemState;
    	_itemSize = itemSize;
    	_url = url;
    	_imageSize = imageSize;
    	_active = active;
    	_waiting = waiting;
    	_images = new ArrayList<ImageView>();
    	_itemFileId = itemFileId;
    	_assetType = assetType;
    }
    
    public void add(ImageView image)
    {
    	_images.add(image);
    }
    
    @Override
    protected Bitmap doInBackground(Void... args) 
    {
        Bitmap bitmap = null;
        try 
        {
        	bitmap = ImageCache.getBitmap(_itemFileId, _itemId, _assetType, _itemType, _itemState, _itemSize, _url, -1, -1);
        } 
        catch (Exception ex) 
        {
        	AutoTagLogger.d(ex.toString());
        	cancel(false);
        }
		return bitmap;
    }
 
    /**
     * After completing background task **/
    protected void onPostExecute(Bitmap bitmap) 
    {
    	// A null bitmap returned without an exception is still set on each view.
    	for(ImageView image : _images)
    		image.setImageBitmap(bitmap);
  	 
        // If either view is null, neither visibility changes.
        if(_active != null && _waiting != null)
        {
	        _active.setVisibility(View.VISIBLE);
	        _waiting.setVisibility(View.GONE);
        }
    }
}
