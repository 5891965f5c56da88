/*
 * Exercises Facebook sign-in, account linking, unlinking and sign-up from a Facebook profile,
 * using the com.facebook Session class whose profile each test sets. A test picks the profile with
 * facebookUser and may seed server accounts with linkedUser or AppTestSupport.createAccount. It
 * then drives the splash, registration, settings or unlink screens and checks the user's
 * facebookEmail, password or status on the stub server. setUp clears the active session before
 * each test. The spread-the-word helpers find that dialog among the ones Robolectric recorded, by
 * its message field.
 */
package com.syvoria.metlifeinfinitycore;

import static com.syvoria.metlifeinfinitycore.AppTestSupport.signIn;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.waitUntil;
import static com.syvoria.metlifeinfinitycore.RegistrationJobsTest.click;
import static com.syvoria.metlifeinfinitycore.RegistrationJobsTest.next;
import static com.syvoria.metlifeinfinitycore.RegistrationJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.Session;
import com.syvoria.metlifeinfinitycore.common.Settings;

import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 3, 4, 8, 57, 58 and the "Spread the word" step: Facebook sign-in, link, sign-up, unlink. */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {

    /**
     * Set in setUp from startApp. Tests seed users and read back their state through it.
     */
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = AppTestSupport.startApp();
        // Clears any session an earlier test left, so each Facebook flow starts without one.
        Session.setActiveSession(null);
    }

    /** The Facebook user the stand-in signs in as next. */
    private static void facebookUser(String email) {
        Properties profile = new Properties();
        profile.setProperty("first_name", "Alex");
        profile.setProperty("last_name", "Stone");
        profile.setProperty("email", email);
        // Month-first birthday. The registration test later expects month spinner position 4 and a
        // stored "04-1980" from it.
        profile.setProperty("birthday", "04/15/1980");
        Session.setProfile(profile);
    }

    private StubServer.User linkedUser(String email, String facebookEmail) {
        // Gives the seeded account the same password that signIn uses in these tests.
        StubServer.User user = mServer.addUser(email, "Secret123", "Ann", "Lee");
        // Setting facebookEmail directly on the server is what makes the account count as linked.
        user.facebookEmail = facebookEmail;
        return user;
    }

    /** The spread-the-word dialog shown, or null. */
    private static Dialog spreadTheWord() {
        // Searches every dialog shown so far and returns the first one with the post-message
        // field. Plain sign-ins expect null here.
        return ShadowDialog.getShownDialogs().stream()
                .filter(shown -> shown.findViewById(R.id.text_post_message) != null).findFirst().orElse(null);
    }

    /** The spread-the-word dialog the home screen shows, answered "No thanks". */
    private void spreadTheWordShownThenDeclined() {
        Dialog dialog = spreadTheWord();
        assertTrue(dialog.isShowing());
        // The message field is prefilled with the server's facebookPostMessage.
        assertEquals(mServer.facebookPostMessage,
                ((EditText) dialog.findViewById(R.id.text_post_message)).getText().toString());
        dialog.findViewById(R.id.button_no_thanks).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Facebook sign-in for a profile no account is linked to: the sign-in screen in link mode. */
    private static SplashActivity linkMode() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        click(splash, R.string.connect_with_facebook);
        // A one-slot array lets the lambda store the intent it found, since it cannot assign a
        // local variable.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // Sending the started intent back to the same splash is what puts it into link mode, as
        // the tests then check.
        controller.newIntent(started[0]);
        return splash;
    }

    /** What the profile does not give: country and agreements; then Submit, which opens home. */
    private static void submitFacebookForm(RegistrationActivity registration) {
        ((Spinner) registration.findViewById(R.id.country_spinner)).setSelection(1);
        // Selects country position 1 and ticks both agreements before Submit.
        registration.findViewById(R.id.policy_checkbox).performClick();
        registration.findViewById(R.id.over_age_checkbox).performClick();
        registration.findViewById(R.id.submit_button).performClick();
        // Waits for home to start, so callers can check the server right after.
        next(registration, MainActivity.class);
    }

    /**
     * Same route as the settings helper in EditSettingsActivityTest, but without checking the
     * request code.
     */
    private EditSettingsActivity openSettings(MainActivity main) {
        main.toggleSlidingMenu();
        main.findViewById(R.id.omf_text_menu_settings).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        EditSettingsActivity settings = Robolectric.buildActivity(EditSettingsActivity.class, started.intent).setup().get();
        waitUntil(() -> ((EditText) settings.findViewById(R.id.esa_change_email)).getText().length() > 0);
        return settings;
    }

    @Test
    public void signInWithFacebook() {
        facebookUser("10-3fb@example.com");
        StubServer.User user = linkedUser("10-3@example.com", "10-3fb@example.com");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash, R.string.connect_with_facebook);
        // With a linked account, Facebook sign-in goes straight to home, and no spread-the-word
        // dialog appears.
        next(splash, MainActivity.class);
        assertEquals(String.valueOf(user.id), Settings.getLoggedUserId());
        assertNull(spreadTheWord());
    }

    @Test
    public void unlinkedFacebookSignInLinksMyAccountAndOffersToSpreadTheWord() throws Exception {
        facebookUser("10-4fb@example.com");
        // The account exists but has no link, so Facebook sign-in cannot find an owner.
        AppTestSupport.createAccount("10-4@example.com", "Secret123");
        SplashActivity splash = linkMode();
        // In link mode the sign-in-or-register popup shows and the Facebook panel is hidden.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.popup_signin_or_register).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.facebook_panel).getVisibility());

        type(splash, R.id.email_text, "10-4@example.com");
        type(splash, R.id.password_text, "Secret123");
        splash.findViewById(R.id.button_sign_in).performClick();
        next(splash, MainActivity.class);
        // Signing in with email and password while in link mode attaches the profile email to that
        // account.
        assertEquals("10-4fb@example.com", mServer.user("10-4@example.com").facebookEmail);
        spreadTheWordShownThenDeclined();
    }

    @Test
    public void registerWithMyFacebookProfile() {
        facebookUser("10-8@example.com");
        RegistrationActivity registration = (RegistrationActivity) RegistrationJobsTest.openRegistration(RegistrationActivity.class);
        click(registration, R.string.connect_with_facebook);
        EditText password = (EditText) registration.findViewById(R.id.password_text);
        // Filling from the profile disables the password field, and the test uses that as the
        // signal that the form has loaded.
        waitUntil(() -> !password.isEnabled());
        assertEquals("Alex", ((EditText) registration.findViewById(R.id.first_name_text)).getText().toString());
        assertEquals("10-8@example.com", ((EditText) registration.findViewById(R.id.email_text)).getText().toString());
        assertEquals(4, ((Spinner) registration.findViewById(R.id.birth_month_spinner)).getSelectedItemPosition());
        submitFacebookForm(registration);
        StubServer.User user = mServer.user("10-8@example.com");
        // The new account is Active and linked, with its birth date taken from the profile.
        assertEquals("Active", user.status);
        assertEquals("10-8@example.com", user.facebookEmail);
        assertEquals("04-1980", user.birthDate);
        spreadTheWordShownThenDeclined();
    }

    @Test
    public void linkMyAccountFromSettings() throws Exception {
        facebookUser("10-57fb@example.com");
        EditSettingsActivity settings = openSettings(signIn("10-57@example.com", "Secret123"));
        CheckBox linked = (CheckBox) settings.findViewById(R.id.link_to_facebook_toggler);
        // Unlinked accounts open with the toggle unchecked.
        assertFalse(linked.isChecked());
        linked.performClick();
        waitUntil(linked::isChecked);
        // Checking the box alone does not change the server; the link is written only after Apply.
        assertNull(mServer.user("10-57@example.com").facebookEmail);
        shadowOf(settings).clickMenuItem(R.id.mi_apply);
        waitUntil(() -> mServer.user("10-57@example.com").facebookEmail != null);
        assertEquals("10-57fb@example.com", mServer.user("10-57@example.com").facebookEmail);
    }

    @Test
    public void unlinkFacebookAndSetAPassword() throws Exception {
        linkedUser("10-58@example.com", "10-58fb@example.com");
        EditSettingsActivity settings = openSettings(signIn("10-58@example.com", "Secret123"));
        CheckBox linked = (CheckBox) settings.findViewById(R.id.link_to_facebook_toggler);
        waitUntil(linked::isChecked);
        // For a linked account the new-password fields are disabled.
        assertFalse(settings.findViewById(R.id.esa_edit_password1).isEnabled());
        linked.performClick();
        // Unchecking a linked toggle opens the unlink screen instead of only clearing the box.
        UnlinkFromFacebookActivity unlink = next(settings, UnlinkFromFacebookActivity.class);
        type(unlink, R.id.text_new_password, "Fresh4567");
        type(unlink, R.id.text_retype_password, "Fresh4568");
        shadowOf(unlink).clickMenuItem(R.id.mi_apply);
        // Idling the main looper runs the local password check before the assertions, without
        // polling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(unlink.getString(R.string.passwords_not_same),
                String.valueOf(((EditText) unlink.findViewById(R.id.text_retype_password)).getError()));
        // The mismatch leaves the link in place.
        assertEquals("10-58fb@example.com", mServer.user("10-58@example.com").facebookEmail);

        type(unlink, R.id.text_retype_password, "Fresh4567");
        shadowOf(unlink).clickMenuItem(R.id.mi_apply);
        // With matching passwords the screen finishes, the link is removed and the new password is
        // stored.
        waitUntil(unlink::isFinishing);
        StubServer.User user = mServer.user("10-58@example.com");
        assertNull(user.facebookEmail);
        assertEquals("Fresh4567", user.password);
    }

    @Test
    public void cancelledLinkModeSignsInWithoutLinking() throws Exception {
        facebookUser("10-4bfb@example.com");
        AppTestSupport.createAccount("10-4b@example.com", "Secret123");
        SplashActivity splash = linkMode();
        // Cancel leaves link mode and shows the normal sign-in panel again.
        splash.findViewById(R.id.button_cancel_facebook_connect).performClick();
        assertEquals(View.GONE, splash.findViewById(R.id.popup_signin_or_register).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.facebook_panel).getVisibility());
        type(splash, R.id.email_text, "10-4b@example.com");
        type(splash, R.id.password_text, "Secret123");
        splash.findViewById(R.id.button_sign_in).performClick();
        next(splash, MainActivity.class);
        // A sign-in after cancelling does not link the profile, and offers no dialog.
        assertNull(mServer.user("10-4b@example.com").facebookEmail);
        assertNull(spreadTheWord());
    }

    @Test
    public void linkModeCreateAccountRegistersWithTheFacebookProfile() {
        facebookUser("10-4c@example.com");
        SplashActivity splash = linkMode();
        splash.findViewById(R.id.button_new_account).performClick();
        // A new account from link mode opens registration filled from the profile, with the
        // Facebook panel hidden.
        RegistrationActivity registration = next(splash, RegistrationActivity.class);
        EditText email = (EditText) registration.findViewById(R.id.email_text);
        waitUntil(() -> email.getText().toString().equals("10-4c@example.com"));
        assertEquals(View.GONE, registration.findViewById(R.id.facebook_panel).getVisibility());
        submitFacebookForm(registration);
        assertEquals("10-4c@example.com", mServer.user("10-4c@example.com").facebookEmail);
        spreadTheWordShownThenDeclined();
    }

    @Test
    public void settingsLinkDroppedBeforeApplyOrTakenByAnotherAccountIsNotKept() throws Exception {
        facebookUser("10-57bfb@example.com");
        EditSettingsActivity settings = openSettings(signIn("10-57b@example.com", "Secret123"));
        CheckBox linked = (CheckBox) settings.findViewById(R.id.link_to_facebook_toggler);
        linked.performClick();
        waitUntil(linked::isChecked);
        // Unchecking before Apply drops the pending link, so Apply leaves the account unlinked.
        linked.performClick();
        assertFalse(linked.isChecked());
        shadowOf(settings).clickMenuItem(R.id.mi_apply);
        waitUntil(settings::isFinishing);
        assertNull(mServer.user("10-57b@example.com").facebookEmail);

        // Another account now owns the profile email. Applying the link then shows an "already
        // linked" toast and unchecks the box, and the server keeps no link.
        linkedUser("10-57c@example.com", "10-57bfb@example.com");
        EditSettingsActivity again = openSettings(signIn("10-57b@example.com", "Secret123"));
        CheckBox linkedAgain = (CheckBox) again.findViewById(R.id.link_to_facebook_toggler);
        linkedAgain.performClick();
        waitUntil(linkedAgain::isChecked);
        shadowOf(again).clickMenuItem(R.id.mi_apply);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already linked"));
        assertFalse(linkedAgain.isChecked());
        assertNull(mServer.user("10-57b@example.com").facebookEmail);
    }
}
