/*
 * Collection-add response that returns the collection payload through getData.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class CollectionResponseAdd extends ApiResponseBase {
	public CollectionResponseData Data;
	
	public CollectionResponseData getData(){ return Data; }

}
