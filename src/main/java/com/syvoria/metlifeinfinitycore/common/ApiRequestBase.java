/*
 * Base for API requests. Subclasses supply a relative URL and a JSON body, and they build that
 * body through the protected add helpers. Those helpers write named values into one shared
 * JSONObject, which getJsonString serializes. An optional If-Modified-Since date is stored
 * alongside the body. Each helper logs a JSONException as a warning and carries on, so a failed
 * put just leaves that key out of the body.
 */
package com.syvoria.metlifeinfinitycore.common;

import com.syvoria.utilities.DateUtilities;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequestBase
{
	public abstract String getRelativeUrl();
	public abstract String getJson();

	/**
	 * Null means no If-Modified-Since date was given.
	 */
	private Date mIfModifiedSince = null;

	public ApiRequestBase() {
	}
	
	public ApiRequestBase(Date if_modified_since) {
		mIfModifiedSince = if_modified_since;
	}
	
	public Date getIfModifiedSince() {
		return mIfModifiedSince;
	}
	
	public void setIfModifiedSince(Date if_modified_since) {
		mIfModifiedSince = if_modified_since;
	}
	
	/**
	 * Shared by all add helpers. Putting the same name twice keeps only the later value.
	 */
	private JSONObject mJson = new JSONObject();

	protected String getJsonString()
	{
		return mJson.toString();
	}

	protected void add(String name, String value)
	{
		try
		{
			mJson.put(name, value);
		} catch (JSONException e)
		{
			AutoTagLogger.w("Error composing JSON", e);
		}
	}
	
	protected void addStrings(String name, ArrayList<String> values)
	{
		// A null list adds no key at all. An empty list adds an empty JSON array.
		if (values != null)
		{
			try
			{
				JSONArray list = new JSONArray();
				for (String id : values)
				{
					list.put(id);
				}
				mJson.put(name, list);
			} catch (JSONException e)
			{
				AutoTagLogger.w("Error composing JSON", e);
			}
		}
	}
	
	protected void addLongs(String name, ArrayList<Long> values)
	{
		if (values != null)
		{
			try
			{
				JSONArray list = new JSONArray();
				for (Long id : values)
				{
					list.put(id);
				}
				mJson.put(name, list);
			} catch (JSONException e)
			{
				AutoTagLogger.w("Error composing JSON", e);
			}
		}
	}
	
	protected void add(String name, long value)
	{
		try
		{
			mJson.put(name, value);
		} catch (JSONException e)
		{
			AutoTagLogger.w("Error composing JSON", e);
		}
	}
	
	protected void add(String name, long[] value)
	{
		try
		{
			// Stays null when the array is null. With org.json, putting null under a name removes
			// that name rather than writing a JSON null.
			JSONArray list = null;
			if (value != null)
			{
				list = new JSONArray();
				for (long id : value)
				{
					list.put(id);
				}
			}
			mJson.put(name, list);
		} catch (JSONException e)
		{
			AutoTagLogger.w("Error composing JSON", e);
		}
	}
	
	protected void add(String name, int value)
	{
		try
		{
			mJson.put(name, value);
		} catch (JSONException e)
		{
			AutoTagLogger.w("Error composing JSON", e);
		}
	}
	
	protected void add(String name, Boolean value)
	{
		try
		{
			// Booleans are sent as the strings "true" or "false", not as JSON booleans.
			mJson.put(name, value.toString());
		} catch (JSONException e)
		{
			AutoTagLogger.w("Error composing JSON", e);
		}
	}

	public void add(String name, Date value) {
		try {
			// The date is written as text in whatever format DateUtilities.formatDate produces.
			mJson.put(name, DateUtilities.formatDate(value));
		}
		catch (JSONException e) {
			AutoTagLogger.w("Error composing JSON", e);
		}
	}

}
