/*
 * Request that updates the user's profile and settings in one call: the caller fills private
 * fields through setters, then getJson passes every field to add and getJsonString returns the
 * body. Unlike the other request types here, these fields can be reached only through the setters.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserRequestUpdateDetails extends ApiRequestBase {
	
	/**
	 * Fields left unset keep Java defaults: strings are null, ints are 0 and the flag is false.
	 */
	private String oldPassword;
	private String newPassword;
	private String email;
	private String firstName;
	private String lastName;
	private String phone;
	private int inactivityPeriodId;
	private int logoutPeriodId;
	private String birthDate;
	private boolean allowContact;
	private int countryId;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setInactivityPeriodId(int inactivityPeriodId) {
		this.inactivityPeriodId = inactivityPeriodId;
	}

	public void setLogoutPeriodId(int logoutPeriodId) {
		this.logoutPeriodId = logoutPeriodId;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public void setAllowContact(boolean allowContact) {
		this.allowContact = allowContact;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword ;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword ;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance()
				.getResources().getString(R.string.url_update_user);
	}

	/**
	 * Adds all eleven fields in a fixed order without checking which were set, so a partial update
	 * sends null, 0 or false for the rest, including both password fields.
	 */
	@Override
	public String getJson() {
		add("email", email);
		add("firstName", firstName);
		add("lastName", lastName);
		add("phone", phone);
		add("inactivityPeriodId", inactivityPeriodId);
		add("logoutPeriodId", logoutPeriodId);
		add("birthDate", birthDate);
		add("allowContact", allowContact);
		add("oldPassword", oldPassword);
		add("newPassword", newPassword);
		add("countryId", countryId);
		return getJsonString();
	}
}
