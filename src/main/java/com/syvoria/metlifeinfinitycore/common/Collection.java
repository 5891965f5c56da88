/*
 * Full collection record. It extends the brief with its assets, designates, tags and group ids. It
 * can be built empty, deep-copied from another collection, filled from a server response, or
 * created from an id with a default name and description. The asset and designate getters hand out
 * new lists holding the same elements, while tags and group ids are returned live. Adding a
 * designate or group skips ids already present, and removals match by id.
 */
package com.syvoria.metlifeinfinitycore.common;

import com.syvoria.metlifeinfinitycore.background.response.AssetResponseData;
import com.syvoria.metlifeinfinitycore.background.response.CollectionResponseData;
import com.syvoria.metlifeinfinitycore.background.response.DesignateResponseData;
import com.syvoria.metlifeinfinitycore.background.response.GroupBriefResponseData;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseItem;

import java.util.ArrayList;

public class Collection extends CollectionBrief
{
	
    private ArrayList<AssetBrief> mAssetsBrief;
    private ArrayList<DesignateBrief> mDesignatesBrief;
    private ArrayList<LookupResponseItem> mTags;
    private ArrayList<Long> mGroups;

    public Collection()
    {
        super();
        mAssetsBrief = new ArrayList<AssetBrief>();
        mDesignatesBrief = new ArrayList<DesignateBrief>();
        mTags = new ArrayList<LookupResponseItem>();
        mGroups = new ArrayList<Long>();
    }

    /**
     * Builds new lists and new AssetBrief and LookupResponseItem objects, so changing the copy's
     * items leaves the source untouched. Group ids are immutable Longs, so sharing them is enough.
     */
    public Collection(Collection source)
    {
    	super(source);
    	
    	mAssetsBrief = new ArrayList<AssetBrief>();
    	if (source.mAssetsBrief != null)
    	{
	    	for (AssetBrief a: source.mAssetsBrief)
	        {
				AssetBrief aDst = new AssetBrief(a);
				mAssetsBrief.add(aDst);
		    }
    	}
    	
    	// Designates are copied through DesignateBrief.makeCopies rather than the loop pattern
    	// used for the other lists.
    	mDesignatesBrief = DesignateBrief.makeCopies(source.mDesignatesBrief);
    	
    	mTags = new ArrayList<LookupResponseItem>();
    	if (source.mTags != null)
    	{
	    	for (LookupResponseItem t: source.mTags)
	        {
	    		LookupResponseItem tDst = new LookupResponseItem(t);
	    		mTags.add(tDst);
	        }
    	}
    	
    	mGroups = new ArrayList<Long>();
    	if (source.mGroups != null)
    	{
    		for (Long g: source.mGroups)
    		{
    			mGroups.add(g);
    		}
    	}
    }

    public Collection(CollectionResponseData collectionData)
    {
        super(collectionData);
        mAssetsBrief = null;
        mDesignatesBrief = null;
        mTags = null;
        mGroups = null;
        
        mAssetsBrief = new ArrayList<AssetBrief>();
        if (collectionData.Assets != null)
        {
            for (AssetResponseData asset : collectionData.Assets)
            {
                mAssetsBrief.add(new AssetBrief(asset));
            }
        }

        mDesignatesBrief = new ArrayList<DesignateBrief>();
        if (collectionData.Recipients != null)
        {
            for (DesignateResponseData designate : collectionData.Recipients)
            {
                mDesignatesBrief.add(new DesignateBrief(designate));
            }
        }

        // Tags use the response's own list object, not a copy. Without tags in the response, mTags
        // stays null, unlike the other three lists, which are always created here.
        if (collectionData.Tags != null)
        {
            mTags = collectionData.Tags;
        }
        
        mGroups = new ArrayList<Long>();
        
        if (collectionData.Groups != null)
        {
        	// Only each group's id is kept, not the rest of the group data.
        	for (GroupBriefResponseData gr: collectionData.Groups)
        	{
        		mGroups.add(gr.Id);
        	}
        }

    }

	public Collection(long collectionId, String defaultName, String defaultDescription)
	{
		super(collectionId, defaultName, defaultDescription);
		mAssetsBrief = new ArrayList<AssetBrief>();
		mDesignatesBrief = new ArrayList<DesignateBrief>();
		mTags = new ArrayList<LookupResponseItem>();
		mGroups = new ArrayList<Long>();
	}

    /**
     * Shallow copy: adding to or removing from the returned list does not change the collection,
     * but the AssetBrief objects are shared.
     */
    public ArrayList<AssetBrief> getAssetsBrief()
    {
        ArrayList<AssetBrief> assetList = new ArrayList<AssetBrief>();

        for (AssetBrief asset: mAssetsBrief)
   		{
   			assetList.add(asset);
   		}

   		return assetList;
    }

    public boolean removeAsset(Long assetId)
    {
        boolean isRemoved = false;

        AssetBrief assetBrief = null;
        for (AssetBrief aBrief : mAssetsBrief)
        {
            // assetId is unboxed and compared as a number, so it must be non-null. Only the first
            // matching brief is removed.
            if (aBrief.getId() == assetId)
            {
                assetBrief = aBrief;
                break;
            }
        }

        if (assetBrief != null)
        {
            mAssetsBrief.remove(assetBrief);
            isRemoved = true;
        }

        return isRemoved;
    }

    public ArrayList<LookupResponseItem> getTags()
    {
        // Live reference. For a collection built from a response with no tags, this is null.
        return mTags;
    }

    public void setTags(ArrayList<LookupResponseItem> tags)
    {
        mTags = tags;
    }

    public ArrayList<DesignateBrief> getDesignatesBrief()
    {
        ArrayList<DesignateBrief> designateList = new ArrayList<DesignateBrief>();
        for (DesignateBrief designate: mDesignatesBrief)
        {
            designateList.add(designate);
        }
        
        return designateList;
    }

    public void addDesignateBrief(DesignateBrief designateBrief)
    {
        // Duplicates are detected by id, so a second designate with the same id is ignored even if
        // it is a different object.
        DesignateBrief existingDesignate = Designate.findDesignateById(mDesignatesBrief, designateBrief.getId());
        if (existingDesignate == null)
            mDesignatesBrief.add(designateBrief);
    }

    public void removeDesignateBrief(DesignateBrief designateBrief)
    {
        // Removes the stored instance found by id, so the argument need not be the same object.
        DesignateBrief existingDesignate = Designate.findDesignateById(mDesignatesBrief, designateBrief.getId());
        if (existingDesignate != null)
            mDesignatesBrief.remove(existingDesignate);
    }

	public ArrayList<Long> getGroupsIds()
	{
		return mGroups;
	}

	public void addGroup(Group group) 
	{
		// contains compares boxed ids by value, so adding a group whose id is already stored
		// leaves the list unchanged.
		if (!mGroups.contains(group.getId()))
		{
			mGroups.add(group.getId());
		}
	}
	
	public void removeGroup(Group group)
	{
		// Boxing to Long means the element is removed by value: the first equal id goes, and
		// nothing happens if the id is absent.
		mGroups.remove(Long.valueOf(group.getId()));
	}
}
