/*
 * Response type with no fields beyond those shared by all responses.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class CopyOfUserSettingsResponseGet extends ApiResponseBase{
	
}
