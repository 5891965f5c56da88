/*
 * Configuration response that returns its settings payload through getData.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class ConfigResponse extends ApiResponseBase {
	public ConfigResponseData Data;
	
	public ConfigResponseData getData() {
		return Data;
	}

}
