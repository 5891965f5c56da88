/*
 * Collection-copy response that returns the resulting collection payload.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class CollectionResponseCopy extends ApiResponseBase {
	public CollectionResponseData Data;
	
	public CollectionResponseData getData(){ return Data; }
}
