/*
 * Drives the account flows of the app end to end under Robolectric, against the stub server that
 * AppTestSupport.startApp brings up before each test. Links are read from the server's outbox and
 * passed through openLink, which resolves them as the system would and returns the intent
 * RouterActivity starts. follow then builds each next screen from the intent the previous one
 * started. What other people do, such as signing up or adding a recipient, goes straight to the
 * server through post. Server replies arrive on background threads, so each step waits with
 * waitUntil, which idles the main looper until its condition holds or fails after 15 seconds.
 */
package com.syvoria.metlifeinfinitycore;

import static com.syvoria.metlifeinfinitycore.AppTestSupport.visibleTexts;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.syvoria.metlifeinfinitycore.config.IServerConfiguration;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;
import stubserver.StubServer;

/** Jobs 10-13: activation link, password-reset request and link, invited-user activation. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * One stub server serves the whole JVM, so accounts from earlier tests stay on it; each test
     * therefore uses e-mail addresses no other test uses.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Besides the server, startApp destroys the previous test's UploadService and clears
        // LocalBroadcastManager's instance, so screens built by earlier tests no longer receive
        // the app's broadcasts.
        server = AppTestSupport.startApp();
    }

    /** What the mail app does with a link: an ACTION_VIEW that the manifest routes to RouterActivity. */
    private Intent openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The manifest routing is checked first, so a link that no longer reaches RouterActivity
        // fails here and not later as a wrong screen.
        assertEquals(RouterActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, view).setup().get();
        // RouterActivity only forwards. It must finish during setup, and the activity it started
        // is what the caller builds next.
        assertTrue(router.isFinishing());
        // Taking the intent removes it from the shadow's queue. The result is null if the router
        // started nothing.
        return shadowOf(router).getNextStartedActivity();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent[] next = new Intent[1];
        // The one-slot array carries the intent out of the lambda, which can only capture
        // effectively final variables. Polling inside the condition covers screens that start the
        // next one only after a server reply.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // This also fails if the screen first starts some screen other than the one expected.
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    private static IServerConfiguration config() {
        // The configuration is taken from RoboGuice's injector for the application. Its validators
        // are null until they are set, which the tests wait for before submitting a form.
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IServerConfiguration.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Sign-in screen → Forgot password → e-mail → Submit; returns the screen shown next. */
    private Activity requestReset(String email) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.button_forgot_password).performClick();
        ForgotPasswordActivity forgot = follow(splash, ForgotPasswordActivity.class);
        waitUntil(() -> config().getEmailValidator() != null);
        type(forgot, R.id.email_text, email);
        forgot.findViewById(R.id.submit_button).performClick();
        // A request has two outcomes. The form finishes, and the confirmation screen it started is
        // returned. Or it stays open showing the server's "not found" text, and the form itself is
        // returned so the caller can assert on it.
        waitUntil(() -> forgot.isFinishing() || visibleTexts(forgot).contains("not found"));
        return forgot.isFinishing() ? follow(forgot, UserActionConfirmationActivity.class) : forgot;
    }

    /** A raw call to the server, for what another person does; returns the session cookie it sets. */
    private String post(String path, String body, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Reading the input stream sends the request and waits for the reply. HttpURLConnection
        // throws for an error status here, so a refused call fails the test.
        c.getInputStream().close();
        String set = c.getHeaderField("Set-Cookie");
        // Only the name=value part before the first ';' is kept, which is the form the Cookie
        // header takes. For example "s=1; Path=/" gives "s=1", and no Set-Cookie header gives
        // null.
        return set == null ? null : set.split(";")[0];
    }

    @Test
    public void activationLinkActivatesAccountAndSecondUseIsRefused() throws Exception {
        String email = "8-10@example.com";
        // Signing up through the API makes the server mail the activation link without going
        // through the app's sign-up screen.
        post("/api/3/user/signup", "{\"id\":0,\"email\":\"" + email + "\",\"password\":\"Secret123\","
                + "\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"phone\":\"\"}", null);
        String link = server.lastMail("activation", email).link;
        Intent started = openLink(link);
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, started).setup();
        // The toast shows only after the server has answered the activation, so the test waits for
        // it before checking the text.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your account has been activated. You can sign in now.", ShadowToast.getTextOfLatestToast());
        assertEquals("Active", server.user(email).status);

        // Clearing the recorded toast makes the next wait see only the toast from the second use
        // of the link, not the one above.
        ShadowToast.reset();
        // The same link is opened a second time, and the server must refuse the token that was
        // already spent.
        Robolectric.buildActivity(SplashActivity.class, openLink(link)).setup();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not valid or has already been used"));
    }

    @Test
    public void forgotPasswordMailsResetLinkAndShowsConfirmation() throws Exception {
        AppTestSupport.createAccount("8-11@example.com", "Secret123");
        Activity confirmation = requestReset("8-11@example.com");
        assertTrue(visibleTexts(confirmation).contains(confirmation.getString(R.string.reset_password_message_send)));
        assertTrue(server.lastMail("reset", "8-11@example.com").link.contains("/user/resetpassword?token="));
    }

    @Test
    public void forgotPasswordChecksEmailBeforeAndOnServer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.button_forgot_password).performClick();
        ForgotPasswordActivity forgot = follow(splash, ForgotPasswordActivity.class);
        waitUntil(() -> config().getEmailValidator() != null);
        forgot.findViewById(R.id.submit_button).performClick();
        // The main looper's clock moves on 500 ms and work posted for it runs. No server reply is
        // awaited here, because the check fails on the device before any request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(forgot.getString(R.string.error_field_required),
                ((EditText) forgot.findViewById(R.id.email_text)).getError().toString());
        assertTrue(visibleTexts(forgot).contains(forgot.getString(R.string.process_can_not_be_completed)));

        // No account has this address, so requestReset returns the form itself, still open and
        // showing the server's message.
        Activity same = requestReset("8-11-nobody@example.com");
        assertTrue(visibleTexts(same).contains("An account with this e-mail address was not found."));
        // lastMail gives null when the outbox has no such mail, so no reset mail was sent.
        assertNull(server.lastMail("reset", "8-11-nobody@example.com"));
    }

    @Test
    public void resetLinkSetsNewPasswordForSignIn() throws Exception {
        String email = "8-12@example.com";
        AppTestSupport.createAccount(email, "Secret123");
        // The screen returned is not used. The call only makes the server mail the reset link.
        requestReset(email);
        Intent started = openLink(server.lastMail("reset", email).link);
        assertEquals(ResetPasswordActivity.class.getName(), started.getComponent().getClassName());
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, started).setup().get();
        waitUntil(() -> config().getPasswordValidator() != null);
        type(reset, R.id.password_text, "Changed456");
        type(reset, R.id.password_retype_text, "Changed456");
        reset.findViewById(R.id.submit_button).performClick();
        // The screen finishes first, and the toast is awaited separately, since it can appear
        // after the finish.
        waitUntil(reset::isFinishing);
        waitUntil(() -> "Password has been changed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Changed456", server.user(email).password);
        // The account exists, so signIn skips creating it and signs in through the sign-in screen
        // with the new password.
        AppTestSupport.signIn(email, "Changed456");
    }

    @Test
    public void resetPasswordRefusesMismatchWeakPasswordAndUsedLink() throws Exception {
        String email = "8-12b@example.com";
        AppTestSupport.createAccount(email, "Secret123");
        requestReset(email);
        String link = server.lastMail("reset", email).link;
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, openLink(link)).setup().get();
        waitUntil(() -> config().getPasswordValidator() != null);
        EditText retype = (EditText) reset.findViewById(R.id.password_retype_text);
        type(reset, R.id.password_text, "Changed456");
        type(reset, R.id.password_retype_text, "Changed457");
        reset.findViewById(R.id.submit_button).performClick();
        // validatePasswordsAreTheSame puts the mismatch error on the retyped field, not on the
        // password field.
        waitUntil(() -> retype.getError() != null);
        assertEquals(reset.getString(R.string.passwords_not_same), retype.getError().toString());
        // The retyped field still holds the other value. The password field's error must be the
        // configuration's password message, which matches the stub server's strength message.
        type(reset, R.id.password_text, "short");
        reset.findViewById(R.id.submit_button).performClick();
        waitUntil(() -> ((EditText) reset.findViewById(R.id.password_text)).getError() != null);
        assertEquals(server.passwordStrengthErrorMessage,
                ((EditText) reset.findViewById(R.id.password_text)).getError().toString());
        // Neither refused attempt finished the screen or changed the stored password.
        assertTrue(!reset.isFinishing() && "Secret123".equals(server.user(email).password));

        // The link's token is spent by a direct call before the app submits it, so the app's later
        // request uses a token that has already been used.
        post("/api/3/user/resetpassword", "{\"token\":\"" + Uri.parse(link).getQueryParameter("token")
                + "\",\"newPassword\":\"Other789x\"}", null);
        type(reset, R.id.password_text, "Changed456");
        type(reset, R.id.password_retype_text, "Changed456");
        reset.findViewById(R.id.submit_button).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not valid or has already been used"));
        // The refused request leaves the password set by the direct call in place.
        assertEquals("Other789x", server.user(email).password);
    }

    @Test
    public void invitedUserActivatesFromLinkThenSignsIn() throws Exception {
        String invited = "8-13b@example.com";
        ExternalUserLoginActivity screen = openInvitation("8-13a@example.com", invited);
        type(screen, R.id.email_text, invited);
        // The temporary password is the code from the invitation mail, not a value the test
        // chooses.
        type(screen, R.id.temporary_password_text, server.lastMail("externalActivation", invited).code);
        type(screen, R.id.password_text, "Mine12345");
        type(screen, R.id.retype_password_text, "Mine12345");
        screen.findViewById(R.id.submit_button).performClick();
        // follow waits until the screen starts SplashActivity, which is how a successful
        // activation is seen.
        follow(screen, SplashActivity.class);
        assertTrue(screen.isFinishing());
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your account has been activated. You can sign in now.", ShadowToast.getTextOfLatestToast());
        AppTestSupport.signIn(invited, "Mine12345");
    }

    @Test
    public void invitedUserActivationNeedsFieldsAndTheMailedTemporaryPasswordThenRetries() throws Exception {
        String invited = "8-13d@example.com";
        ExternalUserLoginActivity screen = openInvitation("8-13c@example.com", invited);
        type(screen, R.id.email_text, invited);
        screen.findViewById(R.id.submit_button).performClick();
        // This is asserted right after the click with no wait, so the required-field error must be
        // set during the click itself.
        assertEquals(screen.getString(R.string.error_field_required),
                ((EditText) screen.findViewById(R.id.temporary_password_text)).getError().toString());

        type(screen, R.id.temporary_password_text, "wrong-temp");
        type(screen, R.id.password_text, "Mine12345");
        type(screen, R.id.retype_password_text, "Mine12345");
        screen.findViewById(R.id.submit_button).performClick();
        // A wrong temporary password leaves the screen open with the server's message. The account
        // stays Invited and no screen is started.
        waitUntil(() -> visibleTexts(screen).contains("The temporary password is not correct."));
        assertEquals("Invited", server.user(invited).status);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The retry happens on the same screen, with the other fields still filled in, once the
        // mailed code is entered.
        type(screen, R.id.temporary_password_text, server.lastMail("externalActivation", invited).code);
        screen.findViewById(R.id.submit_button).performClick();
        follow(screen, SplashActivity.class);
        assertEquals("Active", server.user(invited).status);
    }

    /** Another account names the person a designate; the person opens the account link mailed to them. */
    private ExternalUserLoginActivity openInvitation(String inviter, String invited) throws Exception {
        server.addUser(inviter, "Secret123", "Ann", "Lee");
        // The session cookie from signing in authorises the recipient call, which makes the server
        // mail the invited address.
        String cookie = post("/api/3/user/signin", "{\"email\":\"" + inviter + "\",\"password\":\"Secret123\"}", null);
        post("/api/3/recipient/add", "{\"firstName\":\"Bo\",\"lastName\":\"Ng\",\"email\":\"" + invited + "\"}", cookie);
        // The link from that mail must lead to ExternalUserLoginActivity, which is built and
        // returned for the test to fill in.
        Intent started = openLink(server.lastMail("externalActivation", invited).link);
        assertEquals(ExternalUserLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ExternalUserLoginActivity.class, started).setup().get();
    }
}
