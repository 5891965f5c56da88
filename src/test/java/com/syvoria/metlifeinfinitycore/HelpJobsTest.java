/*
 * Drives the help entries of the home screen's sliding menu under Robolectric, with the stub
 * server reached through server(), and checks which screen each entry starts, what that screen
 * shows and what the server records. fromMenu is the common path: it opens the menu, clicks an
 * entry, checks the class named by the started intent and builds that activity from it. sendForm
 * and loadedUrl build on fromMenu. send and body talk to the stub server over plain HTTP, outside
 * the app, to read served pages or to set up server state such as a stored file. The storage test
 * puts the server's limit back in a finally block.
 */
package com.syvoria.metlifeinfinitycore;

import static com.syvoria.metlifeinfinitycore.AppTestSupport.server;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.signIn;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.visibleTexts;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syvoria.utilities.DebugUtils;

import java.io.InputStream;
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
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Jobs 60-66 from the home screen's sliding menu: about, contact support, report misuse, the mail
 * link of the footer, terms / privacy / FAQ pages, the tutorial, and following the phone's language.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

    /**
     * Every test signs in with this password, each with its own address. The sign-in JSON in the
     * storage test spells out the same value.
     */
    private static final String PASSWORD = "Secret123";

    @Before
    public void setUp() {
        // The stub server this returns is not kept here; tests reach it through server() instead.
        AppTestSupport.startApp();
    }

    /** Opens the sliding menu, taps an entry and builds the screen it starts. */
    private static <T extends Activity> T fromMenu(MainActivity main, int button, Class<T> screen) {
        main.toggleSlidingMenu();
        main.findViewById(button).performClick();
        // Robolectric records started intents instead of launching them, and this call takes the
        // next one off that queue. The next line then builds the screen itself, and setup() runs
        // it through create, start, resume and visible.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static String loadedUrl(WebBrowserActivity browser) {
        // The WebView shadow only records the URL handed to it without fetching anything, so this
        // gives the last URL the browser screen asked for, or null if none.
        return shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** A request to the stub server from outside the app (a browser, another device), answered. */
    private static HttpURLConnection send(String url, String method, String cookie, String body) throws Exception {
        // setDoOutput must be set before getOutputStream to send a body. getResponseCode forces
        // the request out and reads the status, so callers get a connection whose headers and body
        // are ready to read.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        return c;
    }

    private static String body(HttpURLConnection c) throws Exception {
        // HttpURLConnection's getInputStream throws for error statuses, so a failed request fails
        // the calling test here rather than returning an error page.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Fills and submits the form that the given menu entry opens, waits until the form finishes,
     * then builds the confirmation it started and checks its sent-message text. It returns the
     * form's header, read before submitting, so callers can check whether the support or the
     * misuse form was opened.
     */
    private static String sendForm(MainActivity main, int button, String subject, String message) {
        SendEmailActivity form = fromMenu(main, button, SendEmailActivity.class);
        String header = ((TextView) form.findViewById(R.id.header_text)).getText().toString();
        ((EditText) form.findViewById(R.id.subject_line_text)).setText(subject);
        ((EditText) form.findViewById(R.id.message_text)).setText(message);
        form.findViewById(R.id.submit_button).performClick();
        // The confirmation intent is read only after the form is finishing, so the submit's work
        // has run before the shadow is asked what was started.
        waitUntil(form::isFinishing);
        Activity confirmation = Robolectric.buildActivity(UserActionConfirmationActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        assertTrue(visibleTexts(confirmation).contains(form.getString(R.string.message_has_been_send)));
        return header;
    }

    @Test
    public void aboutShowsVersionAndStorageLeft() throws Exception {
        MainActivity main = signIn("c14-60@example.com", PASSWORD);
        AboutActivity about = fromMenu(main, R.id.omf_text_menu_about, AboutActivity.class);
        TextView storage = (TextView) about.findViewById(R.id.storage_text);
        // The storage line is filled in after the screen opens, so it is polled until it is not
        // empty.
        waitUntil(() -> storage.length() > 0);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        // Nothing is stored and the stub's limit is 1L << 30 bytes, which is 1073741824 / 1048576
        // = 1024 MB, giving 1024 left of 1024.
        assertEquals("1024 MB left of 1024 MB", storage.getText().toString());
        Dialog warning = ShadowDialog.getLatestDialog();
        // An earlier dialog may still be the latest one, so this only requires that no low-storage
        // warning is showing.
        assertTrue(warning == null || !warning.isShowing());
    }

    @Test
    public void contactSupportWithTheInAppForm() throws Exception {
        MainActivity main = signIn("c14-61@example.com", PASSWORD);
        String header = sendForm(main, R.id.omf_text_menu_support, "Upload stuck", "My video stays at 50%.");
        assertEquals(main.getString(R.string.contact_us), header);
        // lastMail takes the kind of message and the recipient address.
        StubServer.Mail mail = server().lastMail("contact", "support@localhost");
        assertEquals("Upload stuck", mail.subject);
        // Passing the body as the assertion message prints the actual mail on failure. The body
        // puts the sender's address in angle brackets, then a colon and a newline, then the
        // message.
        assertTrue(mail.body, mail.body.contains("<c14-61@example.com>:\nMy video stays at 50%."));
    }

    @Test
    public void reportMisuse() throws Exception {
        MainActivity main = signIn("c14-62@example.com", PASSWORD);
        String header = sendForm(main, R.id.omf_text_menu_misuse, "Spam collection", "Someone shares spam with me.");
        assertEquals(main.getString(R.string.report_misuse), header);
        assertTrue(server().lastMail("misuse", "support@localhost").body.contains("Someone shares spam with me."));
    }

    @Test
    public void footerLinksMailSupportAndOpenServerPages() throws Exception {
        // the confirmation shown after signing up by e-mail, with its footer
        Intent confirmationIntent = UserActionConfirmationActivity.createOpeningIntent(RuntimeEnvironment.getApplication(),
                R.string.registration_email_sent, "c14-63@example.com", true);
        // No sign-in is needed, because the confirmation screen is built directly from its opening
        // intent.
        Activity confirmation = Robolectric.buildActivity(UserActionConfirmationActivity.class, confirmationIntent).setup().get();
        confirmation.findViewById(R.id.contact_us_link).performClick();
        // The contact link opens a chooser that wraps a SENDTO mailto intent to the support
        // address with a preset subject.
        Intent chooser = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@localhost", mail.getData().getSchemeSpecificPart());
        assertEquals(confirmation.getString(R.string.contact_us_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        confirmation.findViewById(R.id.privacy_policy_link).performClick();
        Intent page = shadowOf(confirmation).getNextStartedActivity();
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, page).setup().get();
        // The language parameter is en-US because the phone's locale has not been changed in this
        // test.
        assertEquals(server().url() + "/content/privacy?lang=en-US", loadedUrl(browser));
    }

    @Test
    public void termsPrivacyAndFaqAreTheServersPages() throws Exception {
        MainActivity main = signIn("c14-64@example.com", PASSWORD);
        // The three arrays are read in parallel: entry i opens pages[i], whose served page must
        // carry titles[i] as its h1 heading.
        int[] buttons = {R.id.omf_text_menu_tc, R.id.omf_text_menu_privacy, R.id.omf_text_menu_faq};
        String[] pages = {"terms", "privacy", "faq"};
        String[] titles = {"Terms and Conditions", "Privacy Policy", "Frequently Asked Questions"};
        for (int i = 0; i < 3; i++) {
            String url = loadedUrl(fromMenu(main, buttons[i], WebBrowserActivity.class));
            assertEquals(server().url() + "/content/" + pages[i] + "?lang=en-US", url);
            // The WebView shadow never fetches the page, so it is requested directly to confirm
            // that the server serves real content at that URL.
            assertTrue(body(send(url, "GET", null, null)).contains("<h1>" + titles[i] + "</h1>"));
        }
    }

    @Test
    public void watchTheTutorialSlides() throws Exception {
        MainActivity main = signIn("c14-65@example.com", PASSWORD);
        TutorialActivity tutorial = fromMenu(main, R.id.omf_text_menu_tutorial, TutorialActivity.class);
        // Reached from the menu, the tutorial hides its footer; on the first-run path in
        // RegistrationJobsTest the footer is visible.
        assertEquals(View.GONE, tutorial.findViewById(R.id.footer).getVisibility());
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        // with the footer hidden the slides still take the screen above the dots
        assertTrue(pager.getHeight() > 0 && pager.getBottom() <= tutorial.findViewById(R.id.picker).getTop());
        // the slide's picture, composited with its mask in the background
        waitUntil(() -> ((ImageView) pager.findViewById(R.id.tut_background)).getDrawable() != null);
        // tap the last dot
        View dots = tutorial.findViewById(R.id.picker);
        long now = SystemClock.uptimeMillis();
        // The touch point is the strip's centre plus two strip heights across, at half its height.
        // Only an ACTION_DOWN is dispatched, so the strip must react to the press alone.
        dots.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                dots.getWidth() / 2f + 2 * dots.getHeight(), dots.getHeight() / 2f, 0));
        // Index 4 is the fifth and last of the adapter's five slides.
        waitUntil(() -> pager.getCurrentItem() == 4);
        assertTrue(visibleTexts(tutorial).contains(tutorial.getString(R.string.tutorial_page12_header)));
        tutorial.findViewById(R.id.button_get_started).performClick();
        assertTrue(tutorial.isFinishing());
        // Here Get started only closes the tutorial; on the first-run path it opens the
        // registration screen instead.
        assertNull(shadowOf(tutorial).getNextStartedActivity());
    }

    @Test
    public void appFollowsThePhoneLanguage() throws Exception {
        MainActivity main = signIn("c14-66@example.com", PASSWORD);
        // The server stores the app's language when the user signs in, which is en-US at this
        // point.
        assertEquals("en-US", server().user("c14-66@example.com").language);
        // the user switches the phone to German and comes back to the app
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(main);
        // The qualifier change switches the runtime locale. The broadcast is the notice the system
        // sends when the phone's language changes.
        RuntimeEnvironment.setQualifiers("+de-rDE");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        waitUntil(() -> true);
        instrumentation.callActivityOnResume(main);
        // On resume after the language change, the home screen sends the user back to the splash
        // screen instead of continuing.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP and NEW_TASK together, with no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());

        MainActivity home = signIn("c14-66@example.com", PASSWORD);
        // Signing in again sends the new language, and the FAQ link after it carries the same lang
        // value.
        assertEquals("de-DE", server().user("c14-66@example.com").language);
        String url = loadedUrl(fromMenu(home, R.id.omf_text_menu_faq, WebBrowserActivity.class));
        assertEquals(server().url() + "/content/faq?lang=de-DE", url);
    }

    @Test
    public void aboutWarnsWhenStorageRunsLowAndDebugBuildsShowTheBuild() throws Exception {
        MainActivity main = signIn("c14-60r@example.com", PASSWORD);
        // 95 of 100 bytes used: a file uploaded from another device
        String cookie = send(server().url() + "/api/3/user/signin", "POST", null,
                "{\"email\":\"c14-60r@example.com\",\"password\":\"Secret123\"}").getHeaderField("Set-Cookie").split(";")[0];
        String asset = body(send(server().url() + "/api/3/asset/add", "POST", cookie,
                "{\"type\":\"Document\",\"fileName\":\"a.txt\",\"fileSizeInBytes\":95}"));
        // The asset response's Data.Uri is the upload target. 95 bytes are PUT there without the
        // cookie, so 95 bytes are stored.
        send(new ObjectMapper().readTree(asset).path("Data").path("Uri").asText(), "PUT", null, "x".repeat(95));
        // The limit is lowered after the upload, so the user holds 95 of 100 bytes when the About
        // screen opens.
        server().storageLimitInBytes = 100;
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // Marking the app debuggable makes the version line include the build number; the flag is
        // not cleared afterwards.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        DebugUtils.setIsDebuggable(info);
        try {
            AboutActivity about = fromMenu(main, R.id.omf_text_menu_about, AboutActivity.class);
            // The wait lasts until the latest dialog exists and holds the warning's ok button, not
            // merely until some dialog exists.
            waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok_button) != null);
            Dialog warning = ShadowDialog.getLatestDialog();
            assertTrue(warning.isShowing());
            warning.findViewById(R.id.ok_button).performClick();
            assertFalse(warning.isShowing());
            assertEquals("1.0 (build 1)", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
            // 5 bytes left and a 100-byte limit are both under one megabyte, so both show as 0 MB.
            assertEquals("0 MB left of 0 MB", ((TextView) about.findViewById(R.id.storage_text)).getText().toString());
        } finally {
            // Restores the 1024 MB limit even when an assertion above fails.
            server().storageLimitInBytes = 1L << 30;
        }
    }

    @Test
    public void contactFormWithAnEmptySubjectIsNotSent() throws Exception {
        MainActivity main = signIn("c14-61r@example.com", PASSWORD);
        SendEmailActivity form = fromMenu(main, R.id.omf_text_menu_support, SendEmailActivity.class);
        // The outbox size is taken before submitting, so the last check sees any mail the failed
        // submit might add.
        int mails = server().outbox().size();
        ((EditText) form.findViewById(R.id.message_text)).setText("No subject here.");
        form.findViewById(R.id.submit_button).performClick();
        assertTrue(visibleTexts(form).contains(form.getString(R.string.error_fill_all_fields)));
        // The field's error appears only after the main looper runs for 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(form.getString(R.string.error_field_required),
                String.valueOf(((EditText) form.findViewById(R.id.subject_line_text)).getError()));
        assertFalse(form.isFinishing());
        assertEquals(mails, server().outbox().size());
    }
}
