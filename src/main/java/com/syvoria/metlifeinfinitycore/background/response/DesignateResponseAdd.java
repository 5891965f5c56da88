/*
 * Designate-add response that returns the designate payload through getData.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class DesignateResponseAdd extends ApiResponseBase {
	public DesignateResponseData Data;
	
	public DesignateResponseData getData() { return Data; }
}
