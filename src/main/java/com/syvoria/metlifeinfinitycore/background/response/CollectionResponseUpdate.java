/*
 * Collection-update response holding collection data, with warnings about unused members
 * suppressed.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class CollectionResponseUpdate extends ApiResponseBase{
	public CollectionResponseData Data;
	
	public CollectionResponseData getData(){ return Data; }
}
