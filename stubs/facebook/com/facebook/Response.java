// Stand-in for the Facebook SDK 3.x Response, written from the app's calls: it only carries
// an error text (null on success).
package com.facebook;

public class Response {
    private final String mError;

    Response(String error) {
        mError = error;
    }

    public Object getError() {
        return mError;
    }
}
