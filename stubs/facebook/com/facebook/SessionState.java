// Stand-in for the Facebook SDK 3.x SessionState, written from the app's calls.
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED
}
