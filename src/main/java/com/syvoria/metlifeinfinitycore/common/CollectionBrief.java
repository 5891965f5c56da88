/*
 * Holds a short, mutable summary of one collection and offers static helpers to sort, filter,
 * search and copy lists of these summaries. An instance is built from a back-end response, from
 * another instance, or from an id, name and description. Equality depends only on the id, so
 * indexOf, contains and remove on lists match by id. filterCollections and
 * filterNonTemplatesNonSharedByIds both pass an anonymous CollectionMatcher to filter. findById
 * relies on the id-based equals to find an element, and getType reports the entity as COLLECTION
 * for IEntity.
 */
package com.syvoria.metlifeinfinitycore.common;

import com.syvoria.metlifeinfinitycore.background.response.CollectionResponseData;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.common.interfaces.IEntity;
import com.syvoria.utilities.DateUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Collection data object that has short information about collection and can be internally
 * updated in collection or designate lists
 * Object can be built from low-level API data model (CollectionResponseData)
 *
 */
public class CollectionBrief implements IEntity, Serializable {

    private long id;
    private String name;
    private String description;
    private boolean isSendIfInactive;

    // Interface for collections checker class
    public static interface CollectionMatcher {
        /**
         * Predicate used by filter; each element for which it returns true is kept in the result.
         */
        public boolean matches(CollectionBrief collections);
    }

    /**
     * Status text of the cover asset; isFinal treats only the exact value "Active" as final.
     */
    private String coverAssetStatus;
    private long coverAssetId;
    /**
     * Image addresses taken from the response's image variants; each stays null when none of its
     * variant keys is present.
     */
    private String thumbnailUri;
    private String carouselUri;
    private String fullScreenUri;

    // Dates
    private Date sendOn;
    private Date sentOn;
    private Date updatedOn;

    /**
     * UI selection flag; the copy constructor does not copy it, so every copy starts unselected.
     */
    private boolean isSelected;

    private boolean sent;
    private boolean readOnly;
    private boolean userOwned;
    private boolean template;

    /**
     * Local file path; only the copy constructor and setFilePath give it a value, and the other
     * constructors leave it null.
     */
    private String filePath;

    private int reminderPeriodId;
    private long coverAssetFileId=0;

    public CollectionBrief() {
        // nothing to do;
    }

    /**
     * Copy constructor
     *
     * @param coll
     */
    public CollectionBrief(CollectionBrief coll) {
        // Copies field by field; the Date fields refer to the same Date objects as the source, so
        // mutating a date through one instance shows in the other.
        this.id = coll.id;
        this.name = coll.name;
        this.description = coll.description;
        this.isSendIfInactive = coll.isSendIfInactive;
        this.coverAssetFileId = coll.coverAssetFileId;
        this.thumbnailUri = coll.thumbnailUri;
        this.carouselUri = coll.carouselUri;
        this.fullScreenUri = coll.fullScreenUri;
        this.filePath = coll.filePath;
        this.sendOn = coll.sendOn;
        this.sentOn = coll.sentOn;
        this.sent = coll.sent;
        this.readOnly = coll.readOnly;
        this.coverAssetId = coll.coverAssetId;
        this.coverAssetStatus = coll.coverAssetStatus;
        this.updatedOn = coll.updatedOn;
        this.userOwned = coll.userOwned;
        this.template = coll.template;
        this.reminderPeriodId = coll.reminderPeriodId;
    }

    /**
     * Constructor for retrieving collection data from back-end response data
     * @param response
     */
    public CollectionBrief(CollectionResponseData response) {
        this.id = response.Id;
        this.name = response.Name;
        this.description = response.Description;
        this.isSendIfInactive = response.SendIfInactive;

        // dates
        this.sendOn = DateUtilities.stringDateToDate(response.SendOn);
        this.sentOn = DateUtilities.stringDateToDate(response.SentOn);

        this.sent = response.Sent;
        this.readOnly = response.ReadOnly;
        this.coverAssetStatus = response.CoverAssetStatus;
        this.userOwned = response.UserOwned;
        this.template = response.Template;
        this.reminderPeriodId = response.ReminderPeriodId;
        this.coverAssetId = response.CoverAssetId;
        this.coverAssetFileId = response.CoverAssetFileId;

        // Each URI can come from two variant keys, read mobile key first and generic key second;
        // for example, a response with both MobileCarouselSlide and Banner ends with carouselUri
        // from Banner.
        if(response.ImageVariants != null){
            if(response.ImageVariants.get("MobileListViewThumbnail") != null) {
                thumbnailUri = response.ImageVariants.get("MobileListViewThumbnail").Uri;
            }
            if(response.ImageVariants.get("MobileCarouselSlide") != null) {
                carouselUri = response.ImageVariants.get("MobileCarouselSlide").Uri;
            }
            if(response.ImageVariants.get("MobileFullScreenImage") != null) {
                fullScreenUri = response.ImageVariants.get("MobileFullScreenImage").Uri;
            }
            // Thumbnail, Banner and FullSize variants override the mobile ones when present.
            if(response.ImageVariants.get("Thumbnail") != null) {
                thumbnailUri = response.ImageVariants.get("Thumbnail").Uri;
            }
            if(response.ImageVariants.get("Banner") != null) {
                carouselUri = response.ImageVariants.get("Banner").Uri;
            }
            if(response.ImageVariants.get("FullSize") != null) {
                fullScreenUri = response.ImageVariants.get("FullSize").Uri;
            }
        }

        // updatedOn stays null when the response carries no UpdatedOn value.
        if(null != response.UpdatedOn) {
            updatedOn = DateUtilities.stringDateToDate(response.UpdatedOn);
        }

        this.filePath = null;

        isSelected = false;
    }

    /**
     * Builds a user-owned, non-template collection with no dates, images or reminder period;
     * findById also uses it as a search probe that carries only the id.
     */
    public CollectionBrief(long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
        isSelected = false;
        userOwned = true;
        template = false;
        sendOn = null;
        thumbnailUri = null;
        carouselUri = null;
        fullScreenUri = null;

        filePath = null;

        reminderPeriodId = 0;
    }

    /**
     * Sorts the given list in place, alphabetically and ignoring case; every element needs a
     * non-null name, since compareToIgnoreCase is called on both names.
     */
    public static void sortByName(ArrayList<CollectionBrief> result){
        Collections.sort(result, new Comparator<CollectionBrief>() {
            @Override
            public int compare(CollectionBrief s1, CollectionBrief s2) {
                return s1.getName().compareToIgnoreCase(s2.getName());
            }
        });
    }

    /**
     * General method for the filters
     *
     * @param matcher Class that encapsulates logic of filtering
     * @return
     */
    public static ArrayList<CollectionBrief> filter(ArrayList<CollectionBrief> collections, CollectionMatcher matcher) {
        // Returns a new list in input order and leaves the input unchanged; a null input yields an
        // empty list.
        ArrayList<CollectionBrief> filteredCollection = new ArrayList<CollectionBrief>();
        if (null != collections) {
            for (CollectionBrief c : collections) {
                if (matcher.matches(c)) {
                    filteredCollection.add(c);
                }
            }
        }
        return filteredCollection;
    }

    /**
     * Returns the collections that match all of the given types
     */
    public static ArrayList<CollectionBrief> filterCollections(ArrayList<CollectionBrief> collections, final CollectionType... collectionTypes) {
        return filter(collections, new CollectionMatcher() {
            @Override
            public boolean matches(CollectionBrief collection) {
                // Each requested type must hold, since every check is ANDed into passed; with no
                // types every collection passes, LOCKED plus UNLOCKED rejects all, and TEMPLATE
                // plus USER_OWNED keeps only owned templates.
                boolean passed = true;
                for (CollectionType collectionType : collectionTypes)
                {
                    if (collectionType == CollectionType.LOCKED)    passed &= collection.isLocked();
                    if (collectionType == CollectionType.UNLOCKED)  passed &= !collection.isLocked();
                    if (collectionType == CollectionType.TEMPLATE)  passed &= collection.isTemplate();
                    if (collectionType == CollectionType.USER_OWNED)    passed &= collection.isUserOwned();
                }
                return passed;
            }
        });
    }

    public static ArrayList<CollectionBrief> filterNonTemplatesNonSharedByIds(ArrayList<CollectionBrief> collections, final ArrayList<Long> ids) {
        return filter(collections, new CollectionMatcher() {
            @Override
            public boolean matches(CollectionBrief collection) {
                // Keeps collections whose id is in ids, that are not templates and that are
                // user-owned; the long id is boxed so contains can compare it with the Long
                // entries.
                return ids.contains(collection.getId()) && !collection.isTemplate() && collection.isUserOwned();
            }
        });
    }

    public static CollectionBrief findById(ArrayList<CollectionBrief> collections, long id) {
        // A probe holding only the id is enough because equals compares ids alone; indexOf gives
        // the first match or -1, and -1 becomes null.
        CollectionBrief collectionLookup = new CollectionBrief(id, null, null);
        int foundAtPos = collections.indexOf(collectionLookup);

        return (foundAtPos >= 0) ? collections.get(foundAtPos) : null;
    }

    public static ArrayList<CollectionBrief> makeCopies(ArrayList<CollectionBrief> collectionBriefs) {
        ArrayList<CollectionBrief> result = new ArrayList<CollectionBrief>();
        // Each element goes through the copy constructor, so the new list and its briefs are
        // distinct objects that still share Date values with the input.
        for (CollectionBrief c : collectionBriefs) {
            result.add(new CollectionBrief(c));
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public void setName(String collectionName) {
        this.name = collectionName;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public EEntityType getType() { return EEntityType.COLLECTION; }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSendIfInactive() {
        return isSendIfInactive;
    }

    public void setSendIfInactive(boolean sendIfInactive) {
        this.isSendIfInactive = sendIfInactive;
    }

    public String getCoverAssetStatus() {
        return coverAssetStatus;
    }

    public void setCoverAssetStatus(String status) {
        this.coverAssetStatus = status;
    }

    /**
     * Boxes the primitive field into a Long, so the result is never null.
     */
    public Long getCoverAssetId() {
        return coverAssetId;
    }

    public void setCoverAssetId(long assetId) {
        this.coverAssetId = assetId;
    }

    public Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Date date) {
        updatedOn = date;
    }

    /**
     * True only when coverAssetStatus is exactly "Active"; a null status gives false.
     */
    public boolean isFinal(){
        return (coverAssetStatus != null) ? coverAssetStatus.equals("Active") : false;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public Date getSendOn() {
        return sendOn;
    }

    public void setSendOn(Date sendOn) {
        this.sendOn = sendOn;
    }

    public boolean isSent() {
        return sent;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isUserOwned() { return userOwned; }

    public boolean isTemplate() {
        return template;
    }

    /**
     * A collection counts as locked when it is read-only or a template; filterCollections uses
     * this for both LOCKED and UNLOCKED.
     */
    public boolean isLocked() {
        return this.isReadOnly() ||
                this.isTemplate();
    }

    public long getCoverAssetFileId() {
        return coverAssetFileId;
    }

    public void setCoverAssetFileId(long assetFileId) {
        this.coverAssetFileId = assetFileId;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public String getCarouselUri() {
        return carouselUri;
    }

    public void setCarouselUri(String url) {
        carouselUri = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getReminderPeriodId() {
        return reminderPeriodId;
    }

    public void setReminderPeriodId(int periodId) {
        this.reminderPeriodId = periodId;
    }

    /**
     * Two briefs are equal when both are CollectionBrief instances with the same id, whatever
     * their other fields; findById and Designate's add and remove of collections depend on this.
     */
    @Override
    public boolean equals(Object o) {

        return o instanceof CollectionBrief
                && ((CollectionBrief) o).getId() == this.getId();
    }
}
