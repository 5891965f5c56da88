/*
 * Contract for the Facebook helper: closing the session, loading the user and forwarding activity
 * results.
 */
package com.syvoria.utilities;

import android.app.Activity;
import android.content.Intent;

public interface IFacebookUtil {

    void closeActiveSession();
    void loadGraphUser(Activity context, FacebookUtil.GraphUserListener listener);
    void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);
}
