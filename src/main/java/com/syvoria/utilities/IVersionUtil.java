/*
 * Contract supplying the version names for debug and release builds.
 */
package com.syvoria.utilities;

public interface IVersionUtil {

	String getDebugVersionName();
	
	String getReleaseVersionName();
}
