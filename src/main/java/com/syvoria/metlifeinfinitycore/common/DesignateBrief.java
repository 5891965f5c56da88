/*
 * Holds one designate as shown in lists: names, email, acceptance and trust state, photo URIs and
 * UI selection flags. Instances come from a server response, from a Contact (id 0 with a
 * contactId), as a copy of another instance, or empty. equals compares only getId(), and the
 * static helpers makeCopies and findDesignateById work on lists of these objects. Display values
 * are derived on demand: full names are ordered through LocaleUtil, and both the status label and
 * isTrustedAccepted depend on whether an accepted-by email is present.
 */
package com.syvoria.metlifeinfinitycore.common;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.background.response.DesignateResponseData;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.common.interfaces.IEntity;
import com.syvoria.utilities.DateUtilities;
import com.syvoria.utilities.LocaleUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class DesignateBrief implements IEntity, Serializable
{
	private long designateId;
	private String firstName;
	private String lastName;
	private String email;
	private String description;
	private Date acceptedOn;
	/**
	 * Trust alone is not enough for isTrustedAccepted, which also requires AcceptedByEmail to be
	 * non-null.
	 */
	private boolean isTrusted;
	private Date trustAcceptedOn;
	private long photoAssetId;
	/**
	 * Public, like updatedOn, so callers can assign it directly as well as through the setter; the
	 * response constructor parses it from a date string.
	 */
	public Date createdOn;
	/**
	 * Set only by the Contact constructor, or later through setContactId; the response constructor
	 * leaves it null.
	 */
	private String contactId;
    private long photoAssetFileId;
    /**
     * The three image URIs are filled only by the response constructor, from named image variants;
     * otherwise they stay null.
     */
    private String thumbnailUri;
    private String carouselUri;
    private String fullScreenUri;
    private String photoAssetStatus;
	
	/**
	 * UI state: the Contact and response constructors reset it to false, but the copy constructor
	 * carries it over.
	 */
	private boolean isSelected;
	
	/**
	 * Flag used to display icons
	 */
	private boolean isShowIcons;	
	
	/**
	 * All four accepted-by fields are null when the response had no AcceptedBy; a null
	 * AcceptedByEmail makes getStatusDescription report awaiting confirmation.
	 */
	private String AcceptedByFirstName;
	private String AcceptedByLastName;
	private String AcceptedByEmail;
	private String AcceptedByCountryName;
	public Date updatedOn;
    
    /**
     * Taken from the Contact or set later through setFilePath; the response constructor leaves it
     * null.
     */
    private String filePath;
    
    @Override
    public boolean equals(Object o)
    {
    	// Equality is by id only, so instances with different names but the same designateId are
    	// equal; Contact-built instances all have id 0 and so equal one another.
    	if (o instanceof DesignateBrief)
    	{
    		return(((DesignateBrief)o).getId() == this.getId());
    	}
    	else
    	{
    		return(false);
    	}
    }
    
	/**
	 * Each element goes through the copy constructor, so changing a copy's fields leaves the
	 * source items untouched; Date objects are still shared. A null list throws on iteration.
	 */
	public static ArrayList<DesignateBrief> makeCopies(ArrayList<DesignateBrief> designates) 
	{
		ArrayList<DesignateBrief> result = new ArrayList<DesignateBrief>();
		for (DesignateBrief c : designates)
		{
			result.add(new DesignateBrief(c));	
		}
		return (result);
	}	
	
	/**
	 * Linear scan that returns the first item whose id matches, or null when none does; id is
	 * unboxed for the comparison, so it must not be null.
	 */
	public static DesignateBrief findDesignateById(ArrayList<DesignateBrief> designates, Long id)
	{
		DesignateBrief result = null;
		for (DesignateBrief d : designates)
		{
			if (d.getId() == id)
			{
				result = d;
				break;
			}
		}
		return (result);
	}

	// Construct a "fake" designate that will represent Contact (instead of Designate carrying Contact object inside)
	public DesignateBrief(Contact contact)
	{
		firstName = contact.getFirstName();
		lastName = contact.getLastName();
		description = null;
		email = contact.getSelectedEmail();
		contactId = contact.getId();
		// With id 0 and no photo URIs, only the non-null contactId sets this instance apart from
		// one built from a server response.
		designateId = 0;
		thumbnailUri = null;
		carouselUri = null;
		fullScreenUri = null;
		
		isSelected = false;
		isShowIcons = false;
		filePath = contact.getFilePath();
        photoAssetFileId = 0;
	}
    /**
     * Copies scalar fields and parses the date strings through DateUtilities;
     * response.ImageVariants is dereferenced on every lookup, so it must not be null.
     */
    public DesignateBrief(DesignateResponseData response)
    {
    	designateId = response.Id;
    	firstName = response.FirstName;
    	lastName = response.LastName;
    	email = response.Email;
    	description = response.Description;
    	acceptedOn = DateUtilities.stringDateToDate(response.AcceptedOn);
    	isTrusted = response.Trusted;
    	trustAcceptedOn = DateUtilities.stringDateToDate(response.TrustAcceptedOn);
    	photoAssetId = response.PhotoAssetId;
    	createdOn = DateUtilities.stringDateToDate(response.CreatedOn);
    	contactId = null;
        photoAssetFileId = response.PhotoAssetFileId;
        // Mobile variants are read first and the Thumbnail, Banner and FullSize variants
        // afterwards, so the later one wins when both exist: with MobileListViewThumbnail and
        // Thumbnail both present, thumbnailUri ends up as Thumbnail's Uri. A URI whose two
        // variants are both absent stays null.
        if (null != response.ImageVariants.get("MobileListViewThumbnail"))
        {
            thumbnailUri = response.ImageVariants.get("MobileListViewThumbnail").Uri;
        }
        if (null != response.ImageVariants.get("MobileCarouselSlide"))
        {
            carouselUri = response.ImageVariants.get("MobileCarouselSlide").Uri;
        }
        if (null != response.ImageVariants.get("MobileFullScreenImage"))
        {
            fullScreenUri = response.ImageVariants.get("MobileFullScreenImage").Uri;
        }		
        if (null != response.ImageVariants.get("Thumbnail"))
        {
            thumbnailUri = response.ImageVariants.get("Thumbnail").Uri;
        }
        if (null != response.ImageVariants.get("Banner"))
        {
            carouselUri = response.ImageVariants.get("Banner").Uri;
        }
        if (null != response.ImageVariants.get("FullSize"))
        {
            fullScreenUri = response.ImageVariants.get("FullSize").Uri;
        }    	
    	photoAssetStatus = response.PhotoAssetStatus;
    	    	
		isSelected = false;
		isShowIcons = false;
        // A missing AcceptedBy leaves all four accepted-by fields null instead of throwing.
        AcceptedByFirstName = (null == response.AcceptedBy ? null : response.AcceptedBy.FirstName);
        AcceptedByLastName = (null == response.AcceptedBy ? null : response.AcceptedBy.LastName);
        AcceptedByEmail = (null == response.AcceptedBy ? null : response.AcceptedBy.Email);
        AcceptedByCountryName = (null == response.AcceptedBy ? null : response.AcceptedBy.CountryName);
        updatedOn = DateUtilities.stringDateToDate(response.UpdatedOn);
    }
    /**
     * Leaves every field at its default (null, 0 or false); callers fill it in through the
     * setters.
     */
    public DesignateBrief()
    {
    }

	/**
	 * Field-by-field shallow copy: Strings and Date objects are shared with the source, and the UI
	 * flags isSelected and isShowIcons are copied too.
	 */
	public DesignateBrief(DesignateBrief d) // Create a copy
	{
		designateId = d.designateId;
    	firstName = d.firstName;
    	lastName = d.lastName;
    	email = d.email;
    	description = d.description;
    	acceptedOn = d.acceptedOn;
    	isTrusted = d.isTrusted;
    	trustAcceptedOn = d.trustAcceptedOn;
    	photoAssetId = d.photoAssetId;
    	photoAssetStatus = d.photoAssetStatus;
    	createdOn = d.createdOn;
    	updatedOn = d.updatedOn;
    	contactId = d.contactId;
        photoAssetFileId = d.photoAssetFileId;
        thumbnailUri = d.thumbnailUri;
        carouselUri = d.carouselUri;
        fullScreenUri = d.fullScreenUri;
        filePath = d.filePath;
		isSelected = d.isSelected;
		isShowIcons = d.isShowIcons;
        AcceptedByFirstName = d.AcceptedByFirstName;
        AcceptedByLastName = d.AcceptedByLastName;
        AcceptedByEmail = d.AcceptedByEmail;
        AcceptedByCountryName = d.AcceptedByCountryName;
	}
	
	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getEmail()
	{
		return email;
	}
	
	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	
	@Override
	public long getId()
	{
		return designateId;
	}

	@Override
	public EEntityType getType()
	{
		return EEntityType.DESIGNATE;
	}

	public void setDesignateId(long designateId)
	{
		this.designateId = designateId;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}	
	
	public String getFullName()
	{
		return(getLocalisedFullName(this.firstName, this.lastName));
	}
	
	/**
	 * Swaps the inputs when LocaleUtil.lastNameFirst() is true, turns nulls into empty strings and
	 * adds a space only when both parts are non-empty. For example, ("Ana", "Lee") gives "Ana
	 * Lee", or "Lee Ana" in last-name-first locales, and ("Ana", null) gives "Ana" with no
	 * trailing space.
	 */
	private String getLocalisedFullName(String firstNameInput, String lastNameInput)
	{
		// Orders first and last name according to the locale
		String firstName;
		String lastName;
    	if (LocaleUtil.lastNameFirst())
    	{
    		firstName = lastNameInput;
    		lastName = firstNameInput;
    	}
    	else
    	{
    		firstName = firstNameInput;
    		lastName = lastNameInput;    		    		
    	}

		if (null == firstName) firstName = "";
		if (null == lastName) lastName = "";
			
		return(firstName + ((firstName.equals(""))||(lastName.equals("")) ? "" : " ") + lastName);
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isShowIcons() {
		return isShowIcons;
	}

	public void setShowIcons(boolean isShowIcons) {
		this.isShowIcons = isShowIcons;
	}

	public String getPhotoAssetStatus()
	{
		return photoAssetStatus;
	}
	
    /**
     * True only for the exact, case-sensitive status "Active"; a null status gives false.
     */
    public boolean isFinal()
    {
    	return (photoAssetStatus != null ? photoAssetStatus.equals("Active") : false);
    }

    public long getPhotoAssetFileId()
    {
        return photoAssetFileId;
    }

	public String getThumbnailUri() {
		return thumbnailUri;
	}

	public String getCarouselUri() {
		return carouselUri;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

    public long getPhotoAssetId()
    {
        return(photoAssetId);
    }

    public void setPhotoAssetId(long photoAssetId)
    {
        this.photoAssetId = photoAssetId;
    }
    public String getAcceptedByFirstName() {
        return AcceptedByFirstName;
    }
	/**
	 * Uses the same locale ordering and null handling as getFullName, so it returns an empty
	 * string when both accepted-by names are null.
	 */
	public String getAcceptedByFullName()
	{
		return (getLocalisedFullName(this.AcceptedByFirstName, this.AcceptedByLastName));
	}
	public void setAcceptedByFirstName(String acceptedByFirstName) {
		AcceptedByFirstName = acceptedByFirstName;
	}

	public String getAcceptedByLastName() {
		return AcceptedByLastName;
	}

	public void setAcceptedByLastName(String acceptedByLastName) {
		AcceptedByLastName = acceptedByLastName;
	}

	public String getAcceptedByCountryName() {
		return AcceptedByCountryName;
	}

	public void setAcceptedByCountryName(String acceptedByCountryName) {
		AcceptedByCountryName = acceptedByCountryName;
	}



	public String getAcceptedByEmail() {
		return AcceptedByEmail;
	}

	public void setAcceptedByEmail(String acceptedByEmail) {
		AcceptedByEmail = acceptedByEmail;
	}
	public Date getAcceptedOn() {
		return acceptedOn;
	}

	public void setAcceptedOn(Date acceptedOn) {
		this.acceptedOn = acceptedOn;
	}
	public boolean isTrusted() {
		return isTrusted;
	}
	/**
	 * Acceptance is judged by AcceptedByEmail, not by acceptedOn or trustAcceptedOn.
	 */
	public boolean isTrustedAccepted()
	{
		// A trusted designate counts only once the designation has been accepted
		return((isTrusted) && (null != getAcceptedByEmail()));
	}

	public void setTrusted(boolean isTrusted) {
		this.isTrusted = isTrusted;
	}
	public Date getTrustAcceptedOn() {
		return trustAcceptedOn;
	}

	public void setTrustAcceptedOn(Date trustAcceptedOn) {
		this.trustAcceptedOn = trustAcceptedOn;
	}
	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}	    
	public Date getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(Date updatedOn) {
		this.updatedOn = updatedOn;
	}		
	/**
	 * Chooses one of three string resources through the application singleton: awaiting
	 * confirmation when no accepted-by email is set, otherwise trusted designate or plain
	 * designate depending on isTrusted. The application instance must exist when this runs.
	 */
	public String getStatusDescription()
	{
		return (
			getAcceptedByEmail() == null ? 
				MetlifeApplication.getInstance().getString(R.string.label_awaiting_confirmation) 
				: 
				(isTrusted ? MetlifeApplication.getInstance().getString(R.string.label_trusted_designate) 
						: 
						MetlifeApplication.getInstance().getString(R.string.label_designate))			
		);
	}
	
	
}
