/*
 * Collection-delete response holding collection data, with warnings about unused members
 * suppressed.
 */
package com.syvoria.metlifeinfinitycore.background.response;

@SuppressWarnings("unused")
public class CollectionResponseDelete extends ApiResponseBase {
	public CollectionResponseData Data;
	
	public CollectionResponseData getData(){ return Data; }
}
