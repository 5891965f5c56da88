// Stand-in for the Facebook SDK 3.x Session, written from the app's calls. openForRead signs in
// at once, without any UI, as the one profile of profile.properties (first_name, last_name,
// email, birthday MM/dd/yyyy, id); tests may replace it with setProfile. The access token is
// "fb-" + URL-safe Base64 (no padding) of the profile's e-mail, which the stub server decodes.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }

    public static class OpenRequest {
        public OpenRequest(Activity activity) {
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }
    }

    /** Read from the class path if it is there, else from this file (relative to the project). */
    private static final String PROFILE_FILE = System.getProperty("facebook.profile",
            "stubs/facebook/com/facebook/profile.properties");
    private static Properties sProfile;
    private static Session sActiveSession;

    private final List<StatusCallback> mCallbacks = new ArrayList<>();
    private SessionState mState = SessionState.CREATED;
    private Properties mOpenedProfile;

    /** The profile the next openForRead signs in as. */
    public static synchronized Properties getProfile() {
        if (sProfile == null) {
            Properties profile = new Properties();
            InputStream in = Session.class.getResourceAsStream("profile.properties");
            try {
                if (in == null) {
                    in = new FileInputStream(PROFILE_FILE);
                }
                profile.load(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("Facebook stand-in profile not readable: " + PROFILE_FILE, e);
            }
            sProfile = profile;
        }
        return sProfile;
    }

    public static synchronized void setProfile(Properties profile) {
        sProfile = profile;
    }

    /** The token the stand-in issues for a profile's e-mail. */
    public static String tokenFor(String email) {
        return "fb-" + Base64.getUrlEncoder().withoutPadding().encodeToString(email.getBytes(StandardCharsets.UTF_8));
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public SessionState getState() {
        return mState;
    }

    public String getAccessToken() {
        return mOpenedProfile == null ? null : tokenFor(mOpenedProfile.getProperty("email"));
    }

    Properties getOpenedProfile() {
        return mOpenedProfile;
    }

    public void addCallback(StatusCallback callback) {
        mCallbacks.add(callback);
    }

    public void openForRead(OpenRequest request) {
        mOpenedProfile = (Properties) getProfile().clone();
        setState(SessionState.OPENED);
    }

    public void closeAndClearTokenInformation() {
        mOpenedProfile = null;
        setState(SessionState.CLOSED);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void setState(final SessionState state) {
        mState = state;
        for (final StatusCallback callback : new ArrayList<>(mCallbacks)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, state, null);
                }
            });
        }
    }
}
