/*
 * Sends a reset token and new password, which the caller sets before getJson, to a path fixed in
 * code rather than read from a resource.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class ResetPasswordRequest extends ApiRequestBase {

	public String token;
	public String newPassword;
	
	@Override
	public String getRelativeUrl() {

		return "api/3/user/resetpassword";
	}

	@Override
	public String getJson() {
		
		add("token", token);
		add("newPassword", newPassword);
		return getJsonString();
	}

}
