/*
 * Full asset record. It extends the brief form with the list of collections the asset belongs to,
 * built from the Packets of either response type. Callers can read and change that list in place.
 */
package com.syvoria.metlifeinfinitycore.common;

import com.syvoria.metlifeinfinitycore.background.response.AssetResponseAddData;
import com.syvoria.metlifeinfinitycore.background.response.AssetResponseData;
import com.syvoria.metlifeinfinitycore.background.response.CollectionResponseData;

import java.util.ArrayList;

public class Asset extends AssetBrief
{
    /**
     * Starts empty, so the no-argument constructor and responses without Packets give an empty
     * list rather than null.
     */
    private ArrayList<CollectionBrief> _collectionsBrief = new ArrayList<CollectionBrief>();

    public Asset()
    {
        super();
    }

    public Asset(AssetResponseData assetData)
    {
        super(assetData);

        if (assetData.Packets != null)
        {
            for (CollectionResponseData collection : assetData.Packets)
            {
                _collectionsBrief.add(new CollectionBrief(collection));
            }
        }
    }

    public Asset(AssetResponseAddData assetResponseData)
    {
        super(assetResponseData);

        if (assetResponseData.Packets != null)
        {
            for (CollectionResponseData collection : assetResponseData.Packets)
            {
                _collectionsBrief.add(new CollectionBrief(collection));
            }
        }
    }

    public ArrayList<CollectionBrief> getCollectionsBrief()
    {
        // Returns the live list, so a caller's changes affect this asset directly.
        return _collectionsBrief;
    }

    public void addCollectionBrief(CollectionBrief collectionToAdd)
    {
        _collectionsBrief.add(collectionToAdd);
    }
    
    public void removeCollection(long collectionId)
    {
    	CollectionBrief coll = null;
    	
    	// There is no break, so if several entries share the id, the last one found is the one
    	// removed.
    	for (CollectionBrief collectionBrief: _collectionsBrief)
    	{
    		if (collectionBrief.getId() == collectionId)
    		{
    			coll = collectionBrief;
    		}
    	}
    	
    	// When no id matches, coll stays null, and remove(null) removes nothing unless the list
    	// holds a null entry.
    	_collectionsBrief.remove(coll);
    }

}
