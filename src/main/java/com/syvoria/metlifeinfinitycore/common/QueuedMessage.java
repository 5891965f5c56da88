/*
 * Describes one upload queue entry for an asset file; entries move to and from a database table
 * through ContentValues and a Cursor. The constructor chosen sets the status: "Pending" for a
 * single block at an offset and length, "AllBlocksSent" with the collected block ids, "Complete"
 * with only the asset id, and whatever status a stored row holds. Progress values are filled only
 * by the Cursor constructor.
 */
package com.syvoria.metlifeinfinitycore.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.syvoria.metlifeinfinitycore.enums.AssetType;

public class QueuedMessage
{
	private long id;
	private long assetId;
	private String filePath;
	private long offset;
	private int length;
	private String blockId;
	private String status;
	private String uploadUri;
    private AssetType assetType;

	private String blockIds;
    
    private int progressCurrent;
    private int progressMax;
	
	public QueuedMessage(
	        long assetId,
	        String filePath,
	        String uri,
	        AssetType assetType,
	        long offset,
	        int length,
	        String blockId)
	{
	    // id stays 0 until setId or the Cursor constructor supplies one.
	    id = 0;
		this.assetId = assetId;
		this.filePath = filePath;
		this.offset = offset;
		this.length = length;
		this.blockId = blockId;
		this.uploadUri = uri;
        this.assetType = assetType;
		status = "Pending";
	}
	
	// constructor for a message whose blocks have all been sent
	public QueuedMessage(
	        long assetId,
	        String filePath,
	        String uri,
	        String assetType,
            String ids)
	{
		this.assetId = assetId;
		this.status = "AllBlocksSent";
		this.filePath = filePath;
		this.uploadUri = uri;
        // valueOf throws if the name does not exactly match an AssetType constant.
        this.assetType = AssetType.valueOf(assetType);
		blockIds = ids;
	}
	
	// constructor for the "Complete" status only
	public QueuedMessage(long assetId)
	{
		// Every other field keeps its default: assetType, paths and URIs are null, and offset,
		// length and id are 0.
		this.assetId = assetId;
		this.status = "Complete";
	}

	public QueuedMessage(Cursor cursor)
	{
        // Columns are read by position, so the query must return them in this order: id, asset id,
        // file path, offset, length, block id, status, upload URI, asset type, progress max,
        // progress current.
        id = cursor.getLong(0);
        assetId = cursor.getLong(1);
        filePath = cursor.getString(2);
        offset = cursor.getLong(3);
        length = cursor.getInt(4);
        blockId = cursor.getString(5);
        status = cursor.getString(6);
        uploadUri = cursor.getString(7);
        assetType = AssetType.valueOf(cursor.getString(8));
		progressMax = cursor.getInt(9);
		progressCurrent = cursor.getInt(10);
	}

	/**
	 * Writes every persisted column except id, blockIds and the progress values. assetType is
	 * dereferenced here, so it must be set, which the single-id constructor does not do.
	 */
	public ContentValues createInsertContentValues()
	{
		ContentValues contentValues = new ContentValues();
				
		contentValues.put("AssetId", assetId);
		contentValues.put("FilePath", filePath);
        contentValues.put("Offset", offset);
		contentValues.put("Length", length);
		contentValues.put("BlockId", blockId);
		contentValues.put("Status", status);
        contentValues.put("UploadUri", uploadUri);
        contentValues.put("AssetType", assetType.toString());
		
		return(contentValues);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

    public long getAssetId()
    {
        return assetId;
    }

	public String getFilePath()
	{
		return filePath;
	}

	public long getOffset()
	{
		return offset;
	}

	public int getLength()
	{
		return length;
	}

	public String getBlockId()
	{
		return blockId;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}
	
	public String getUploadUri()
	{
		return uploadUri;
	}

    public AssetType getAssetType() {
        return assetType;
    }

	public String getBlockIds()
	{
		return blockIds;
	}

	public int getProgressMax() {
		return progressMax;
	}

	public int getProgressCurrent() {
		return progressCurrent;
	}
}
