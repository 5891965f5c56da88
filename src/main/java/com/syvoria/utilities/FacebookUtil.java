/*
 * Loads the signed-in user's Facebook profile through the Session API. loadGraphUser reuses the
 * active session if it is already open. Otherwise it builds a session with the app id from the
 * injected server configuration, makes it active and opens it for read with email and
 * public_profile permissions. Once a session is open, makeMeRequest fetches the user
 * asynchronously and hands it to the listener on the UI thread. The host activity must forward
 * onActivityResult here so the login result reaches the session.
 */
package com.syvoria.utilities;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.inject.Inject;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.config.IServerConfiguration;

import java.util.ArrayList;

public class FacebookUtil implements IFacebookUtil {

    @Inject
    IServerConfiguration mServerConfiguration;

    public interface GraphUserListener {
        void graphUserLoaded(Session session, GraphUser user);
    }

    @Override
    public void closeActiveSession() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    @Override
    public void loadGraphUser(final Activity context, final GraphUserListener listener){
        String appId = mServerConfiguration.getFacebookSettings().AppId;

        Session session = Session.getActiveSession();
        if(session != null && session.getState() == SessionState.OPENED){
            makeMeRequest(session, context, listener);
        }
        else
        {
            // Fires on every state change of the new session; only the OPENED state starts the
            // profile request, and the exception argument is not inspected.
            Session.StatusCallback statusCallback = new Session.StatusCallback(){
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    AutoTagLogger.i("Facebook session changed");

                    if(state == SessionState.OPENED){
                        makeMeRequest(session, context, listener);
                    }
                }
            };


            session = new Session.Builder(context)
                .setApplicationId(appId).build();
            session.addCallback(statusCallback);
            Session.setActiveSession(session);

            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add("email");
            permissions.add("public_profile");

            session.openForRead(new Session.OpenRequest(context).setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK).setPermissions(permissions));


        }

    }

    private void makeMeRequest(final Session session, final Activity context, final GraphUserListener listener){
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public GraphUser onCompleted(final GraphUser user, Response response) {
                // A result for a session that is no longer active, or one without a user, is
                // dropped, so a session replaced meanwhile never reaches the listener.
                if (session == Session.getActiveSession() && user != null) {

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.graphUserLoaded(session, user);
                        }
                    });
                }

                // Errors are only logged, whether or not a user was delivered.
                if (response.getError() != null) {
                    AutoTagLogger.e(response.getError().toString());
                }

                return user;
            }
        });
        request.executeAsync();
    }

    @Override
    public void onActivityResult(Activity context,int requestCode, int resultCode, Intent data){
        // Expects an active session, as set by loadGraphUser, which uses the result to finish the
        // login that openForRead started.
        Session.getActiveSession().onActivityResult(context, requestCode, resultCode, data);
    }

}
