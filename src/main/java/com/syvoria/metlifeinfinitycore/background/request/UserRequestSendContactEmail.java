/*
 * Contact-message request holding a subject and a message; the misuse-report subclass reuses this
 * body and changes only the endpoint.
 */
package com.syvoria.metlifeinfinitycore.background.request;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ApiRequestBase;

public class UserRequestSendContactEmail extends ApiRequestBase {
	public String subject;
	public String message;
	
	@Override
	public String getRelativeUrl() {
		return MetlifeApplication.getInstance().getResources().getString(R.string.url_send_contact);
	}

    @Override
    public String getJson() {
        add("subject", subject);
        // The message field is sent under the key content, not message.
        add("content", message);
        return getJsonString();
    }
}
