/*
 * Drives the registration screen through the agreements flow, with the stub server's
 * enhancedRegistrationFlow flag switched on for each test and off again afterwards. Each test
 * fills the form and submits it, which starts the agreements screen for a result. It builds that
 * screen from the captured intent, pages through the privacy and terms content, answers the
 * marketing question, and hands the result code back to the registration screen by calling
 * onActivityResult directly. It then checks which screen comes next and what user record, if any,
 * the server now holds.
 */
package com.syvoria.metlifeinfinitycore.registration;

import static com.syvoria.metlifeinfinitycore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.Session;
import com.syvoria.metlifeinfinitycore.MainActivity;
import android.webkit.WebView;

import com.syvoria.metlifeinfinitycore.ActivateAccountActivity;
import com.syvoria.metlifeinfinitycore.AppTestSupport;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.RegistrationJobsTest;
import com.syvoria.metlifeinfinitycore.UserActionConfirmationActivity;
import com.syvoria.metlifeinfinitycore.registration.agreements.activity.AgreementsActivity;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job 7: registration through the agreements flow, when the server's config asks for it. */
@RunWith(RobolectricTestRunner.class)
public class AgreementsRegistrationTest {

    /**
     * Started by setUp and read by every test to check the user the registration creates.
     */
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = AppTestSupport.startApp();
        mServer.enhancedRegistrationFlow = true;
    }

    @After
    public void tearDown() {
        mServer.enhancedRegistrationFlow = false;
    }

    /** Submits the filled form; returns the agreements screen it opens, its request code checked. */
    private static AgreementsActivity submit(TCPPRegistrationActivity registration) {
        registration.findViewById(R.id.submit_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(registration).getNextStartedActivityForResult();
        assertEquals(4112, started.requestCode);
        // The same start is also queued as a plain started activity; taking it off here keeps a
        // later check of that queue from finding the agreements screen instead of the next screen.
        shadowOf(registration).getNextStartedActivity();
        // Robolectric only records the start and does not launch it, so the screen is built and
        // set up from the captured intent.
        return Robolectric.buildActivity(AgreementsActivity.class, started.intent).setup().get();
    }

    /** Reads each page to its end and goes on; then answers the marketing question. */
    private static void agree(AgreementsActivity agreements, boolean allowMarketing) {
        WebView page = (WebView) agreements.findViewById(R.id.agreement_content);
        View next = agreements.findViewById(R.id.submit_button);
        for (String url : new String[] {"/content/privacy", "/content/terms"}) {
            assertTrue(shadowOf(page).getLastLoadedUrl().contains(url));
            // Scrolling well down is what lets the page count as read: the following assertion
            // needs the continue button to be visible only after this scroll.
            page.scrollTo(0, 2000);
            assertEquals(View.VISIBLE, next.getVisibility());
            next.performClick();
        }
        // Once both pages are passed, the container holding the yes and no answers must be shown.
        assertEquals(View.VISIBLE, agreements.findViewById(R.id.container).getVisibility());
        agreements.findViewById(allowMarketing ? R.id.yes : R.id.no).performClick();
        assertTrue(agreements.isFinishing());
    }

    @Test
    public void registerThroughAgreementsRefusingMarketing() {
        TCPPRegistrationActivity registration = (TCPPRegistrationActivity)
                RegistrationJobsTest.openRegistration(TCPPRegistrationActivity.class);
        // With the flow on, the inline policy checkbox is hidden because consent is collected on
        // the agreements screen instead.
        assertEquals(View.GONE, registration.findViewById(R.id.policy_checkbox).getVisibility());
        RegistrationJobsTest.fillForm(registration, "9-7@example.com", "+15550000907");
        AgreementsActivity agreements = submit(registration);
        agree(agreements, false);
        // Finishing the agreements screen alone registers nobody; the user only appears after its
        // result reaches the registration screen.
        assertNull(mServer.user("9-7@example.com"));
        // Results are not delivered automatically here, so the finished screen's result code is
        // passed on by hand with no data intent.
        registration.onActivityResult(4112, shadowOf(agreements).getResultCode(), null);
        RegistrationJobsTest.next(registration, ActivateAccountActivity.class);
        StubServer.User user = mServer.user("9-7@example.com");
        assertEquals("Pending", user.status);
        assertFalse(user.allowContact);
    }

    @Test
    public void backOnAgreementsRegistersNothingThenAllowingMarketingIsKept() {
        TCPPRegistrationActivity registration = (TCPPRegistrationActivity)
                RegistrationJobsTest.openRegistration(TCPPRegistrationActivity.class);
        // The phone number is left empty, so this path registers without one.
        RegistrationJobsTest.fillForm(registration, "9-7b@example.com", "");
        AgreementsActivity agreements = submit(registration);
        // Backing out finishes the screen with a result that the registration screen reports as a
        // disagreement toast and does not register.
        agreements.onBackPressed();
        assertTrue(agreements.isFinishing());
        registration.onActivityResult(4112, shadowOf(agreements).getResultCode(), null);
        assertEquals(registration.getString(R.string.privacy_policy_disagreed), ShadowToast.getTextOfLatestToast());
        assertNull(mServer.user("9-7b@example.com"));

        // The same filled form can be submitted again after the refusal.
        agreements = submit(registration);
        agree(agreements, true);
        registration.onActivityResult(4112, shadowOf(agreements).getResultCode(), null);
        // Allowing marketing leads to a different next screen, and the user is created
        // asynchronously, so the test polls for the record.
        RegistrationJobsTest.next(registration, UserActionConfirmationActivity.class);
        waitUntil(() -> mServer.user("9-7b@example.com") != null);
        assertTrue(mServer.user("9-7b@example.com").allowContact);
    }

    @Test
    public void facebookSignUpKeepsItsTokenWhenTheScreenIsRecreated() {
        Properties profile = new Properties();
        profile.setProperty("first_name", "Alex");
        profile.setProperty("last_name", "Stone");
        profile.setProperty("email", "10-8b@example.com");
        // Clearing the active session makes the Facebook button open a fresh session signed in as
        // the profile set on the next line.
        Session.setActiveSession(null);
        Session.setProfile(profile);
        TCPPRegistrationActivity registration = (TCPPRegistrationActivity)
                RegistrationJobsTest.openRegistration(TCPPRegistrationActivity.class);
        RegistrationJobsTest.click(registration, R.string.connect_with_facebook);
        // The password field is disabled once the Facebook sign-in has filled the form, which
        // marks that the sign-in is done.
        waitUntil(() -> !registration.findViewById(R.id.password_text).isEnabled());

        Bundle state = new Bundle();
        // The state saved here is what the recreated screen must restore, including the Facebook
        // token.
        new Instrumentation().callActivityOnSaveInstanceState(registration, state);
        TCPPRegistrationActivity again = Robolectric.buildActivity(TCPPRegistrationActivity.class,
                registration.getIntent()).setup(state).get();
        Spinner country = (Spinner) again.findViewById(R.id.country_spinner);
        // The country spinner gets its adapter asynchronously, so the test waits for it before
        // choosing a country.
        waitUntil(() -> country.getAdapter() != null);
        assertEquals("10-8b@example.com", ((EditText) again.findViewById(R.id.email_text)).getText().toString());
        ((Spinner) again.findViewById(R.id.birth_month_spinner)).setSelection(4);
        ((Spinner) again.findViewById(R.id.birth_year_spinner)).setSelection(10);
        country.setSelection(1);
        again.findViewById(R.id.over_age_checkbox).performClick();
        AgreementsActivity agreements = submit(again);
        agree(agreements, true);
        again.onActivityResult(4112, shadowOf(agreements).getResultCode(), null);
        RegistrationJobsTest.next(again, MainActivity.class);
        // The record's facebookEmail matches the profile e-mail, which shows that the token
        // survived the recreation and was sent with the registration.
        assertEquals("10-8b@example.com", mServer.user("10-8b@example.com").facebookEmail);
    }
}
