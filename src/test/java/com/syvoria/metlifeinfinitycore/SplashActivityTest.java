/*
 * Covers starting the app and signing in on SplashActivity against a StubServer account. Online,
 * the start shows the sign-in form; with no active network it shows a no-internet dialog whose
 * positive button finishes the activity. Signing in with a wrong password shows the server's
 * message and starts nothing, and the right password then starts MainActivity.
 */
package com.syvoria.metlifeinfinitycore;

import static com.syvoria.metlifeinfinitycore.AppTestSupport.visibleTexts;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 and 2: start the app, sign in with e-mail and password. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.startApp();
    }

    private SplashActivity launch() {
        // setup takes the activity through create, start and resume, so its views are ready on
        // return.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void startShowsSignInFormOrClosesWithoutNetwork() {
        SplashActivity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.email_text).getVisibility());
        assertTrue(visibleTexts(splash).contains(splash.getString(R.string.forgot_password)));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the next launch sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity offline = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(offline.getString(R.string.no_internet_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's button finishes the activity asynchronously, hence the wait.
        waitUntil(offline::isFinishing);
    }

    @Test
    public void signInOpensHomeAndWrongPasswordShowsServerError() throws Exception {
        AppTestSupport.createAccount("job2@example.com", "Secret123");
        SplashActivity splash = launch();
        ((EditText) splash.findViewById(R.id.email_text)).setText("job2@example.com");
        ((EditText) splash.findViewById(R.id.password_text)).setText("Wrong9999");
        splash.findViewById(R.id.button_sign_in).performClick();
        View bar = splash.findViewById(R.id.validation_bar_layout);
        // Sign-in answers asynchronously, so the test waits for the validation bar to appear.
        waitUntil(() -> bar.getVisibility() == View.VISIBLE);
        // The bar shows the server's own error text.
        assertTrue(visibleTexts(splash).contains("password is not correct"));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        ((EditText) splash.findViewById(R.id.password_text)).setText("Secret123");
        splash.findViewById(R.id.button_sign_in).performClick();
        Intent[] started = new Intent[1];
        // Stored into the array the moment it appears, because reading it consumes it.
        waitUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
    }
}
