/*
 * Fields shared by all responses, plus getLastModifiedSince, which picks one of three dates.
 */
package com.syvoria.metlifeinfinitycore.background.response;

import java.util.ArrayList;
import java.util.Date;

public class ApiResponseBase {
	public int statusCode = 0;
    public String responseText;
    public boolean Success;
    public ArrayList<Error> Errors;
    public Date servedDate;
    public Date lastModified;
    public Date localDate = new Date();
	
	public boolean getSuccess(){ return Success; }
	public ArrayList<Error> getErrors() { return Errors; }
	
	/**
	 * Falls back in order from lastModified to servedDate to localDate, so when both header dates
	 * are null it returns the time this object was constructed.
	 */
	public Date getLastModifiedSince() {
		if (lastModified != null) {
			return lastModified;
		} else if (servedDate != null) {
			return servedDate;
		} else {
			return localDate;
		}
	}
}
