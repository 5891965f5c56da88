/*
 * Checked exception that carries a MIME type which could not be handled; the message embeds the
 * type, and getMimeType returns it.
 */
package com.syvoria.metlifeinfinitycore.exceptions;

public class AssetNotCallableException extends Exception {

	private String _mimeType;
	
	public AssetNotCallableException(String mimeType) {
		super("Unable to call asset with MIME type '" + mimeType + "'");
		
		_mimeType = mimeType;
	}
	
	public String getMimeType() {
		return _mimeType;
	}
	
}
