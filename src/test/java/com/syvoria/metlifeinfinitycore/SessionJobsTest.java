/*
 * Drives the app through the ways a session ends: an idle timeout that sends the user back to sign
 * in, a logout from the sliding menu, server-announced upgrades, and a crash whose next start
 * signs out. Each test starts the app against a StubServer, signs in through the real form and
 * then follows each intent the app starts by building the target activity by hand. The sign-in
 * controller is kept in a field so that later SplashActivity intents go to that same instance
 * through deliverToSplash, which therefore needs signIn to have run first. The end of a session is
 * checked from outside by sending the app's own session cookie to the server and expecting 401.
 */
package com.syvoria.metlifeinfinitycore;

import static com.syvoria.metlifeinfinitycore.AppTestSupport.visibleTexts;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvoria.android.HttpClientFactory;
import com.syvoria.metlifeinfinitycore.common.Settings;
import com.syvoria.metlifeinfinitycore.common.interfaces.IActivityTimer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import roboguice.RoboGuice;
import stubserver.StubServer;

/** Jobs 18-21: idle session timeout, log out, upgrade notices, crash recovery. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    /**
     * Set fresh in setUp; the upgrade test changes its version fields and puts them back in a
     * finally block.
     */
    private StubServer server;
    private Application app;
    /** The sign-in screen at the root of the task; singleTask, so later SplashActivity intents reach it. */
    private ActivityController<SplashActivity> splash;
    /**
     * Filled by signIn; the idle test pauses and resumes it to make the app look at its timer
     * again.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // startApp hands back the running server, whose url() sessionStatus builds its request on.
        server = AppTestSupport.startApp();
        app = RuntimeEnvironment.getApplication();
    }

    /** Job 2, keeping the sign-in screen under the home screen as the task does. */
    private MainActivity signIn(String email) throws Exception {
        // The account must exist on the server before the form is sent, or sign-in would fail.
        AppTestSupport.createAccount(email, "Secret123");
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ((EditText) splash.get().findViewById(R.id.email_text)).setText(email);
        ((EditText) splash.get().findViewById(R.id.password_text)).setText("Secret123");
        splash.get().findViewById(R.id.button_sign_in).performClick();
        // A one-element array, because the lambda may only capture effectively final locals but
        // must hand the started intent out.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is stored the moment it is
        // non-null rather than read again afterwards.
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Paused and stopped but not destroyed, so the sign-in screen stays alive under the home
        // screen for deliverToSplash.
        splash.pause().stop();
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        waitUntil(() -> true);
        return main.get();
    }

    /** The server answer to the session cookie the app holds now (401 once the session is gone). */
    private int sessionStatus(String cookie) throws Exception {
        // Only the given cookie is sent and only the status code is read, so the answer reflects
        // that one session and nothing the app holds.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/3/user/details").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Cookie", cookie);
        return c.getResponseCode();
    }

    private static String appCookie() {
        // Reads the cookie store of the app's shared HTTP client and turns the first cookie named
        // "session" into a header value, e.g. value abc gives "session=abc".
        for (Cookie c : ((DefaultHttpClient) HttpClientFactory.getThreadSafeClient()).getCookieStore().getCookies()) {
            if (c.getName().equals("session")) {
                return "session=" + c.getValue();
            }
        }
        // Null when the client holds no session cookie, for example before any sign-in.
        return null;
    }

    /** The system hands a SplashActivity intent to the task's sign-in screen, which comes to the front. */
    private SplashActivity deliverToSplash(Intent intent) {
        // Checks that the app really aimed at the sign-in screen before the kept instance is
        // reused.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // newIntent, then restart and resume, is how a stopped singleTask activity receives an
        // intent and returns to the front.
        return splash.newIntent(intent).restart().resume().get();
    }

    @Test
    public void idleSessionAsksToSignInAgainOnNextScreen() throws Exception {
        signIn("8-18@example.com");
        // A resume before the delay is shortened must start nothing, so the later relogin intent
        // can only come from the timeout.
        main.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The user's logout period, as CachedData.loginUser sets it from the server, run out at once.
        RoboGuice.getInjector(app).getInstance(IActivityTimer.class).setDelay(0);
        Intent[] relogin = new Intent[1];
        waitUntil(() -> {
            try {
                // Gives the zero-delay timer time to run out between two resumes; waitUntil
                // repeats the whole block until a relogin intent turns up.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            main.pause().resume();
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent without the RELOGIN extra is consumed and dropped, and the loop tries
            // again.
            return next != null && (relogin[0] = next).getBooleanExtra("RELOGIN", false);
        });
        SplashActivity shown = deliverToSplash(relogin[0]);
        // After a relogin the sign-in screen shows the authentication error alert on top, while
        // the form beneath stays visible.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(shown.getString(R.string.authentication_error_title), shadowOf(notice).getTitle().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.email_text).getVisibility());
    }

    @Test
    public void logoutFromMenuAsksThenSignsOut() throws Exception {
        MainActivity home = signIn("8-19@example.com");
        // Taken before logout, so sessionStatus can later prove the server dropped exactly this
        // session.
        String cookie = appCookie();
        home.getActionBar().getCustomView().findViewById(R.id.actionbar_notification_icon).performClick();
        home.findViewById(R.id.omf_text_menu_logout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.are_you_sure_to_logout_right_now), shadowOf(ask).getMessage().toString());
        // The negative button cancels the logout, so the home screen keeps running.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(home.isFinishing());

        // The menu is still open after the cancel, so the same entry is clicked again without
        // reopening it.
        home.findViewById(R.id.omf_text_menu_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming finishes the home screen asynchronously, hence the wait.
        waitUntil(home::isFinishing);
        SplashActivity shown = deliverToSplash(shadowOf(home).getNextStartedActivity());
        // The local signed-in flag clears only after the sign-in screen has the intent, so it is
        // awaited separately.
        waitUntil(() -> !Settings.isUserLoggedIn());
        // 401 shows the logout reached the server and did not only clear local state.
        assertEquals(401, sessionStatus(cookie));
        assertTrue(visibleTexts(shown).contains(shown.getString(R.string.forgot_password)));
    }

    @Test
    public void serverConfigTellsToUpdateOrBlocks() {
        // The finally block sets both versions back to "1.0", so the server does not go on
        // announcing an upgrade after this test.
        try {
            // With only latestVersion raised the notice is advisory: OK carries on to the
            // tutorial.
            server.latestVersion = "9.0";
            SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The version check runs when the user starts making an account; nothing starts until
            // OK is pressed.
            first.findViewById(R.id.button_new_account).performClick();
            View ok = shownDialogOk();
            assertEquals(first.getString(R.string.should_upgrade_description), description(ok));
            assertNull(shadowOf(first).getNextStartedActivity());
            ok.performClick();
            assertEquals(TutorialActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

            // Raising the lowest supported version as well makes the upgrade compulsory.
            server.lowestSupportedVersion = "9.0";
            SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
            second.findViewById(R.id.button_new_account).performClick();
            ok = shownDialogOk();
            assertEquals(second.getString(R.string.must_upgrade_description), description(ok));
            ok.performClick();
            // Here OK opens the store page for the app's own package instead of going on.
            assertEquals("market://details?id=" + second.getPackageName(),
                    shadowOf(second).getNextStartedActivity().getData().toString());
            // The dialog stays up and nothing further starts, so the user cannot get past it.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(second).getNextStartedActivity());
        } finally {
            server.latestVersion = "1.0";
            server.lowestSupportedVersion = "1.0";
        }
    }

    /**
     * Waits until the newest dialog is showing and returns its ok_button, which is null if that
     * layout has no such view.
     */
    private static View shownDialogOk() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(R.id.ok_button);
    }

    private static String description(View ok) {
        // The description is taken as the second child of the OK button's parent, so this depends
        // on the dialog layout keeping that order.
        return ((TextView) ((ViewGroup) ok.getParent()).getChildAt(1)).getText().toString();
    }

    @Test
    public void crashShowsReportAndNextStartSignsOut() throws Exception {
        MainActivity home = signIn("8-21@example.com");
        // Captured before the crash so the test can check afterwards that the next start ends this
        // server session.
        String cookie = appCookie();
        // After the crash the home screen must be finishing, the AppCrash preference set and a
        // crash report started.
        crash();
        assertTrue(home.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("AppCrash", false));
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportDialog.class.getName(), report.getComponent().getClassName());
        // Cleared so later reads see only intents started from here on.
        shadowOf(app).clearNextStartedActivities();
        CrashReportDialog dialog = Robolectric.buildActivity(CrashReportDialog.class, report).setup().get();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dialog.getString(R.string.unhandled_exception), shadowOf(shown).getMessage().toString());
        // The positive button closes the report, which then finishes its activity.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(dialog::isFinishing);

        // With AppCrash set, a fresh start finishes at once, clears the flag and sends an intent
        // on to the kept sign-in screen, which signs the user out.
        Activity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(next.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("AppCrash", false));
        deliverToSplash(shadowOf(next).getNextStartedActivity());
        waitUntil(() -> !Settings.isUserLoggedIn());
        assertEquals(401, sessionStatus(cookie));
    }

    /** An uncaught exception on one of the app's threads; the JVM's exit that follows is refused. */
    @SuppressWarnings("removal")
    private static void crash() throws InterruptedException {
        // Saved so the finally block restores it and exit is refused only while the crash runs.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
                // The override never calls super, so every check other than exit passes.
                if (perm.getName().startsWith("exitVM")) {
                    // An exit request made while the exception is handled throws instead of ending
                    // the test JVM.
                    throw new SecurityException("process killed");
                }
            }
        });
        try {
            // The exception is thrown on a thread of its own, so the process-wide
            // uncaught-exception handling deals with it rather than the test's thread.
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            worker.start();
            // join waits until that handling has finished on the worker before the old security
            // manager comes back.
            worker.join();
        } finally {
            System.setSecurityManager(before);
        }
        waitUntil(() -> true);
    }
}
