// Stand-in for the Facebook SDK 3.x Request, written from the app's calls: the "me" request
// answers, on the main thread, with the GraphUser of the profile the session signed in as.
// GraphUserCallback.onCompleted returns GraphUser, as the app's FacebookUtil implements it.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Properties;

public class Request {
    public interface GraphUserCallback {
        GraphUser onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final GraphUserCallback mCallback;

    private Request(Session session, GraphUserCallback callback) {
        mSession = session;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Properties profile = mSession == null ? null : mSession.getOpenedProfile();
                if (profile == null) {
                    mCallback.onCompleted(null, new Response("Session is not open"));
                } else {
                    mCallback.onCompleted(toGraphUser(profile), new Response(null));
                }
            }
        });
    }

    private static GraphUser toGraphUser(final Properties profile) {
        return new GraphUser() {
            public String getFirstName() { return profile.getProperty("first_name"); }
            public String getLastName() { return profile.getProperty("last_name"); }
            public String getBirthday() { return profile.getProperty("birthday"); }
            public Object getProperty(String name) { return profile.getProperty(name); }
        };
    }
}
