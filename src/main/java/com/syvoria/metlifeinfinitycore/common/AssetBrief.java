/*
 * Lightweight asset record. It holds ids, name and description, upload and image URIs, asset type,
 * a status string and an update time. It can be filled from either of two server response types,
 * copied field by field from another brief, or built empty. Two briefs are equal when their ids
 * match. The status string drives isFinal ("ACTIVE") and isBroken ("NEW"), compared after
 * upper-casing.
 */
package com.syvoria.metlifeinfinitycore.common;

import com.syvoria.metlifeinfinitycore.background.response.AssetResponseAddData;
import com.syvoria.metlifeinfinitycore.background.response.AssetResponseData;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.common.interfaces.IEntity;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.utilities.DateUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AssetBrief implements IEntity, Serializable
{
    private String name;
    private String description;
    private long assetId;
    private long fileId;
    private String filePath;
    private String uploadUri;
    private String thumbnailUri;
    private String carouselUri;
    private String fullScreenUri;
    private AssetType assetType;
    /**
     * Holds the status as received. setStatus writes only "ACTIVE" or "NEW", and the add-response
     * constructor writes "Pending".
     */
    private String status;
    private Date updatedOn;


    /**
     * Linear search returning the first brief whose id equals the unboxed id, or null if none
     * matches. The id must be non-null because it is unboxed.
     */
    public static AssetBrief findAssetById(ArrayList<AssetBrief> assetBriefs, Long id)
    {
        Iterator<AssetBrief> iterator = assetBriefs.iterator();
        while (iterator.hasNext())
        {
            AssetBrief aBrief = iterator.next();
            if (aBrief.getId() == id.longValue())
                return aBrief;
        }
        return null;
    }

    /**
     * Only the id is compared, so a brief with id 7 equals any other brief with id 7 whatever its
     * other fields. List contains and remove therefore match on id.
     */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof  AssetBrief))
            return false;

        return ((AssetBrief)other).getId() == getId();
    }

    public AssetBrief()
    {
        super();
        assetId = 0L;
        fileId = 0L;
    }

    /**
     * Copies every field. The Date and strings are shared references; the Date is not cloned.
     */
    public AssetBrief(AssetBrief assetBrief)
    {
        this.assetId = assetBrief.assetId;
        this.name = assetBrief.name;
        this.description = assetBrief.description;
        this.filePath = assetBrief.filePath;
        this.uploadUri = assetBrief.uploadUri;
        this.thumbnailUri = assetBrief.thumbnailUri;
        this.carouselUri = assetBrief.carouselUri;
        this.fullScreenUri = assetBrief.fullScreenUri;
        this.assetType = assetBrief.assetType;
        this.status = assetBrief.status;
        this.fileId = assetBrief.fileId;
        this.updatedOn = assetBrief.updatedOn;
    }

    public AssetBrief(AssetResponseData assetData)
    {
        super();

        this.assetId = assetData.Id;
        this.name = assetData.Name;
        this.description = assetData.Description;
        this.uploadUri = assetData.Uri;
        this.fileId = assetData.FileId;

        // Mobile variant names are read first and the generic names after them, so a later match
        // overwrites an earlier one. For example, if both "MobileListViewThumbnail" and
        // "Thumbnail" exist, thumbnailUri ends up with the "Thumbnail" URI. A missing key leaves
        // the field null. ImageVariants itself must be non-null.
        if (assetData.ImageVariants.get("MobileListViewThumbnail") != null) {
            this.thumbnailUri = assetData.ImageVariants.get("MobileListViewThumbnail").Uri;
        }
        if (assetData.ImageVariants.get("MobileCarouselSlide") != null) {
            this.carouselUri = assetData.ImageVariants.get("MobileCarouselSlide").Uri;
        }
        if (assetData.ImageVariants.get("MobileFullScreenImage") != null) {
            this.fullScreenUri = assetData.ImageVariants.get("MobileFullScreenImage").Uri;
        }

        if (assetData.ImageVariants.get("Thumbnail") != null) {
            this.thumbnailUri = assetData.ImageVariants.get("Thumbnail").Uri;
        }
        if (assetData.ImageVariants.get("Banner") != null) {
            this.carouselUri = assetData.ImageVariants.get("Banner").Uri;
        }
        if (assetData.ImageVariants.get("FullSize") != null) {
            this.fullScreenUri = assetData.ImageVariants.get("FullSize").Uri;
        }

        this.status = assetData.Status;
        // valueOf requires Type to match an AssetType constant name exactly, including case.
        // Otherwise it throws IllegalArgumentException.
        this.assetType = AssetType.valueOf(assetData.Type);

        // the file path is not taken from backend data
        this.filePath = null;

        // Parsed from the response's date text by DateUtilities.
        this.updatedOn = DateUtilities.stringDateToDate(assetData.UpdatedOn);
    }

    public AssetBrief(AssetResponseAddData assetResponseData)
    {
        super();

        this.assetId = assetResponseData.Id;
        this.name = assetResponseData.Name;
        this.description = assetResponseData.Description;
        this.uploadUri = assetResponseData.Uri;
        this.fileId = assetResponseData.FileId;

        // Same variant precedence as the other response constructor: generic names override mobile
        // ones.
        if (assetResponseData.ImageVariants.get("MobileListViewThumbnail") != null) {
            this.thumbnailUri = assetResponseData.ImageVariants.get("MobileListViewThumbnail").Uri;
        }
        if (assetResponseData.ImageVariants.get("MobileCarouselSlide") != null) {
            this.carouselUri = assetResponseData.ImageVariants.get("MobileCarouselSlide").Uri;
        }
        if (assetResponseData.ImageVariants.get("MobileFullScreenImage") != null) {
            this.fullScreenUri = assetResponseData.ImageVariants.get("MobileFullScreenImage").Uri;
        }

        if (assetResponseData.ImageVariants.get("Thumbnail") != null) {
            this.thumbnailUri = assetResponseData.ImageVariants.get("Thumbnail").Uri;
        }
        if (assetResponseData.ImageVariants.get("Banner") != null) {
            this.carouselUri = assetResponseData.ImageVariants.get("Banner").Uri;
        }
        if (assetResponseData.ImageVariants.get("FullSize") != null) {
            this.fullScreenUri = assetResponseData.ImageVariants.get("FullSize").Uri;
        }

        // A newly added asset starts as "Pending", which isFinal and isBroken both report as
        // false. updatedOn is not set in this constructor and stays null.
        this.status = "Pending";
        this.assetType = AssetType.valueOf(assetResponseData.Type);

        // the file path is not taken from backend data
        this.filePath = null;
    }

    public String getNameUnused()
    {
        // A null name comes back as an empty string.
        return name == null ? "" : name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        // A null description comes back as an empty string.
        return description == null ? "" : description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public long getId()
    {
        return this.assetId;
    }

    @Override
    public EEntityType getType()
    {
        return EEntityType.ASSET;
    }

    public AssetType getAssetType()
    {
        return assetType;
    }

    public void setAssetType(AssetType assetType)
    {
        this.assetType = assetType;
    }

    public String getFilePath()
    {
        return this.filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public String getThumbnailUri() {
        return this.thumbnailUri;
    }

    public String getCarouselUri() {
        return this.carouselUri;
    }

    public String getFullScreenUri() {
        return this.fullScreenUri;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Any state other than ACTIVE, including null, is stored as "NEW", which isBroken then reports
     * as true.
     */
    public void setStatus(EItemActiveStateType state)
    {
        if (state == EItemActiveStateType.ACTIVE)
        {
            this.status = "ACTIVE";
        }
        else
        {
            this.status = "NEW";
        }
    }

    public boolean isFinal()
    {
        // A null status counts as not final. Mixed case such as "Active" counts as final.
        return ((status != null) ? status.toUpperCase().equals("ACTIVE") : false);
    }

    public String getUri()
    {
        return this.uploadUri;
    }

    public void setUri(String uri)
    {
        this.uploadUri = uri;
    }

    public long getFileId()
    {
        return fileId;
    }

    public void setFileId(long fileId)
    {
        this.fileId = fileId;
    }

    public Date getUpdatedOn()
    {
        return updatedOn;
    }

    public void setUpdatedOn(Date updatedOn)
    {
        this.updatedOn = updatedOn;
    }

    public boolean isBroken()
    {
        // A null status counts as not broken. Matching is case-insensitive, so "new" counts.
        return ((status != null) ? status.toUpperCase().equals("NEW") : false);
    }
}
