/*
 * Walks account creation and activation through the real screens under Robolectric, starting from
 * the sign-in screen, with the stub server held in mServer. The public static helpers chain into
 * one flow: next takes the intent the previous screen started and builds that screen, so steps
 * must run in order. Being public, the helpers can be reused by other test classes. Each test then
 * reads the stub's user records and the mails and SMS it recorded to check what reached the
 * server.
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Jobs 5, 6 and 9: start account creation, register with the plain form, activate by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

    /**
     * Set before each test from startApp. Tests change its flags and read its users and recorded
     * messages.
     */
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = AppTestSupport.startApp();
    }

    /** The screen the activity started last, built and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // A one-element array lets the lambda store the intent, since a lambda cannot assign a
        // local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is saved the moment
        // the poll finds one.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /** Clicks the visible view showing that text. */
    public static void click(Activity activity, int textId) {
        // Matches the exact text of the string resource, searching from the window's decor view.
        View view = find(activity.getWindow().getDecorView(), activity.getString(textId));
        // The message names the missing text when no visible view shows it.
        assertTrue("no " + activity.getString(textId), view != null);
        view.performClick();
    }

    /**
     * A depth-first search in child order that returns the first match. A view that is not VISIBLE
     * is skipped along with its whole subtree, so text inside a hidden parent is never found.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test is part of the loop condition, so a view that is not a group runs
        // the loop zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Job 5: sign-in screen, "Create new account", the first-run tutorial, "Get started". */
    public static Activity openRegistration(Class<? extends Activity> expected) {
        // Uses the sign-in screen's new-account button.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.button_new_account).performClick();
        TutorialActivity tutorial = next(splash, TutorialActivity.class);
        // On this first-run path the tutorial shows its footer, which the menu path hides.
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.footer).getVisibility());
        click(tutorial, R.string.get_started);
        assertTrue(tutorial.isFinishing());
        // The caller names which registration screen it expects, and next asserts that class.
        Activity registration = next(tutorial, expected);
        Spinner country = (Spinner) registration.findViewById(R.id.country_spinner);
        // The country list is in place only once its adapter is set. fillForm selects position 2,
        // so it must not run before this.
        waitUntil(() -> country.getAdapter() != null);
        return registration;
    }

    /** Fills the form as a user does; the policy box only where the screen shows it. */
    public static void fillForm(Activity registration, String email, String phone) {
        // All values are fixed except the email and the phone, so callers can change single fields
        // afterwards with type.
        type(registration, R.id.first_name_text, "Rita");
        type(registration, R.id.last_name_text, "Novak");
        type(registration, R.id.email_text, email);
        type(registration, R.id.phone_number_text, phone);
        type(registration, R.id.password_text, "Secret123");
        type(registration, R.id.retype_password_text, "Secret123");
        ((Spinner) registration.findViewById(R.id.birth_month_spinner)).setSelection(4);
        ((Spinner) registration.findViewById(R.id.birth_year_spinner)).setSelection(10);
        ((Spinner) registration.findViewById(R.id.country_spinner)).setSelection(2);
        // performClick toggles a box, so each box is ticked once and only if visible. Clicking one
        // again later unticks it.
        for (int box : new int[] {R.id.policy_checkbox, R.id.over_age_checkbox}) {
            if (registration.findViewById(box).getVisibility() == View.VISIBLE) {
                registration.findViewById(box).performClick();
            }
        }
    }

    @Test
    public void createAccountRegisterWithPhoneAndActivateBySms() {
        RegistrationActivity registration = (RegistrationActivity) openRegistration(RegistrationActivity.class);
        fillForm(registration, "9-6@example.com", "+15550000906");
        registration.findViewById(R.id.submit_button).performClick();
        ActivateAccountActivity activate = next(registration, ActivateAccountActivity.class);
        StubServer.User user = mServer.user("9-6@example.com");
        // The account exists but stays Pending until the SMS code is entered.
        assertEquals("Pending", user.status);
        assertEquals("Rita", user.firstName);
        // Country spinner position 2 is stored as country id 2, and birth month position 4 as a
        // date starting with "04-".
        assertEquals(2, user.countryId);
        assertTrue(user.birthDate.startsWith("04-"));
        assertTrue(visibleTexts(activate).contains("+15550000906"));

        // The code is read from the SMS the stub recorded for that phone number.
        type(activate, R.id.activation_code_text, mServer.lastMail("sms", "+15550000906").code);
        activate.findViewById(R.id.submit_button).performClick();
        next(activate, MainActivity.class);
        assertEquals("Active", user.status);
    }

    @Test
    public void registerWithoutPhoneShowsConfirmationAndMailsLinkAndKeepsMarketingRefusal() {
        // The flag is needed only while the screen opens and is cleared in a finally block. The
        // visible marketing box below shows the screen read it.
        mServer.marketingConsentRequired = true;
        RegistrationActivity registration;
        try {
            registration = (RegistrationActivity) openRegistration(RegistrationActivity.class);
        } finally {
            mServer.marketingConsentRequired = false;
        }
        assertEquals(View.VISIBLE, registration.findViewById(R.id.contact_checkbox_metlife).getVisibility());
        // An empty phone sends the user to an e-mailed activation link instead of the SMS code
        // screen.
        fillForm(registration, "9-6b@example.com", "");
        registration.findViewById(R.id.submit_button).performClick();
        UserActionConfirmationActivity confirmation = next(registration, UserActionConfirmationActivity.class);
        String shown = visibleTexts(confirmation);
        assertTrue(shown.contains(confirmation.getString(R.string.registration_email_sent)));
        assertTrue(shown.contains("9-6b@example.com"));
        assertTrue(mServer.lastMail("activation", "9-6b@example.com").link.contains("/user/activate?token="));
        // fillForm never ticks the marketing box, so the refusal must be stored as allowContact
        // false.
        assertFalse(mServer.user("9-6b@example.com").allowContact);
        confirmation.onBackPressed();
        // Back from this confirmation returns to the sign-in screen.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(confirmation).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void formMistakesAreShownAndNothingIsSent() {
        RegistrationActivity registration = (RegistrationActivity) openRegistration(RegistrationActivity.class);
        fillForm(registration, "9-6c@example.com", "");
        // Two faults are set: an empty first name and a retyped password that does not match.
        type(registration, R.id.first_name_text, "");
        type(registration, R.id.retype_password_text, "Secret124");
        registration.findViewById(R.id.submit_button).performClick();
        // The error texts appear only after the looper runs for a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(visibleTexts(registration).contains(registration.getString(R.string.registration_cannot_be_completed)));
        assertEquals(registration.getString(R.string.error_field_required),
                ((EditText) registration.findViewById(R.id.first_name_text)).getError().toString());
        assertEquals(registration.getString(R.string.passwords_not_same),
                ((EditText) registration.findViewById(R.id.retype_password_text)).getError().toString());
        // No user record exists, so nothing reached the server.
        assertNull(mServer.user("9-6c@example.com"));

        type(registration, R.id.first_name_text, "Rita");
        type(registration, R.id.retype_password_text, "Secret123");
        // fillForm ticked this box if it was visible, so this click unticks it, leaving it as the
        // only fault on the second submit.
        registration.findViewById(R.id.over_age_checkbox).performClick();
        registration.findViewById(R.id.submit_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((CheckBox) registration.findViewById(R.id.over_age_checkbox)).getError() != null);
        assertNull(mServer.user("9-6c@example.com"));
    }

    @Test
    public void signInBeforeActivationAsksForTheCodeRefusesAWrongOneAndResends() {
        RegistrationActivity registration = (RegistrationActivity) openRegistration(RegistrationActivity.class);
        fillForm(registration, "9-9@example.com", "+15550000909");
        registration.findViewById(R.id.submit_button).performClick();
        next(registration, ActivateAccountActivity.class);
        // The first code is kept to tell it apart from the one sent after the resend.
        String first = mServer.lastMail("sms", "+15550000909").code;

        // Signing in before activation must lead back to the code screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        type(splash, R.id.email_text, "9-9@example.com");
        type(splash, R.id.password_text, "Secret123");
        splash.findViewById(R.id.button_sign_in).performClick();
        ActivateAccountActivity activate = next(splash, ActivateAccountActivity.class);
        assertTrue(visibleTexts(activate).contains("+15550000909"));

        // A two-digit code is rejected with the stub's smsValidatorErrorMessage as the field
        // error, and no valid attempt is made.
        type(activate, R.id.activation_code_text, "12");
        activate.findViewById(R.id.submit_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(mServer.smsValidatorErrorMessage,
                ((EditText) activate.findViewById(R.id.activation_code_text)).getError().toString());
        // A six-digit code that surely differs from the real one: 111111 if the real code happens
        // to be 000000, otherwise 000000.
        type(activate, R.id.activation_code_text, first.equals("000000") ? "111111" : "000000");
        activate.findViewById(R.id.submit_button).performClick();
        waitUntil(() -> visibleTexts(activate).contains("activation code is not valid"));
        assertEquals("Pending", mServer.user("9-9@example.com").status);

        TextView resend = (TextView) activate.findViewById(R.id.resend_button);
        // Resend stays disabled 2 seconds in, and is enabled after a further
        // smsResendTimeoutInSeconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(mServer.smsResendTimeoutInSeconds));
        assertTrue(resend.isEnabled());
        resend.performClick();
        // The resend is done once the stub records an SMS with a new code.
        waitUntil(() -> !first.equals(mServer.lastMail("sms", "+15550000909").code));
        // Idles one second per check until resend is disabled again, so pressing it restarts its
        // countdown.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !resend.isEnabled();
        });

        // Only the newest code is entered, and it activates the account.
        type(activate, R.id.activation_code_text, mServer.lastMail("sms", "+15550000909").code);
        activate.findViewById(R.id.submit_button).performClick();
        next(activate, MainActivity.class);
        assertEquals("Active", mServer.user("9-9@example.com").status);
    }
}
