/*
 * Response whose payload is a single string held in Data.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class AcceptDesignateResponse extends ApiResponseBase {
	public String Data;
	
	public String getData(){ return Data; }
}
