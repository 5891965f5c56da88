// Stand-in for the Facebook SDK 3.x SessionLoginBehavior, written from the app's calls.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK
}
