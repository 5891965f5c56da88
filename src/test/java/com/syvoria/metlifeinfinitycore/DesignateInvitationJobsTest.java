/*
 * Runs the e-mail-link acceptance of designate invitations end to end against a StubServer. A
 * signed-in inviter adds a designate through CachedData, and the stub records the invitation mail.
 * openLink replays that mail's link through Android intent resolution into RouterActivity and then
 * SplashActivity. The tests then poll the stub's Designate record and the latest toast. Two tests
 * cover the deferred paths: a link opened by the wrong account, and a trust link opened after
 * sessions were dropped. Both of these complete only once the invitee signs in.
 */
package com.syvoria.metlifeinfinitycore;

import static com.syvoria.metlifeinfinitycore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.Designate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 14 and 15: accept a (trusted) designate invitation from the link in its e-mail. */
@RunWith(RobolectricTestRunner.class)
public class DesignateInvitationJobsTest {

    /**
     * A fresh stub server is set for each test by setUp; invite, openLink's mail lookups and
     * dropSessions all go through it.
     */
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = AppTestSupport.startApp();
    }

    @Test
    public void job14AcceptDesignateInvitation() throws Exception {
        StubServer.Designate designate = invite("13-14", false);
        // Signing in as the invitee replaces the inviter session left by invite, so the link is
        // opened by the invited account.
        AppTestSupport.signIn(designate.email, "Secret123");
        openLink(mServer.lastMail("invitation", designate.email).link);
        // Acceptance runs in the background, so the test polls the stub's record instead of
        // asserting right away.
        waitUntil(() -> designate.acceptedBy != null);
        assertEquals(designate.email, designate.acceptedBy.email);
        waitUntil(() -> "You are now a designate of Ann Lee.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void job15AcceptTrustedDesignateInvitation() throws Exception {
        StubServer.Designate designate = invite("13-15", true);
        AppTestSupport.signIn(designate.email, "Secret123");
        openLink(mServer.lastMail("trustInvitation", designate.email).link);
        // The trusted path is detected by trustAcceptedOn, but the next line shows it also fills
        // acceptedBy.
        waitUntil(() -> designate.trustAcceptedOn != null);
        assertEquals(designate.email, designate.acceptedBy.email);
        waitUntil(() -> "You are now a trusted designate of Ann Lee.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void invitationOpenedAsTheWrongPersonWaitsForTheInvitedOne() throws Exception {
        // Here the invitee never signs in first, so the inviter's session from invite is still
        // active when the link is opened.
        StubServer.Designate designate = invite("13-14-wrong", false);
        openLink(mServer.lastMail("invitation", designate.email).link);
        // The latest toast is null until one is shown, so it is null-checked before contains.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("invited person"));
        assertNull(designate.acceptedBy);

        // Signing in later completes the acceptance without reopening the link, so the app must
        // have kept the pending link.
        AppTestSupport.signIn(designate.email, "Secret123");
        waitUntil(() -> designate.acceptedBy != null);
    }

    @Test
    public void trustLinkOpenedWithoutSessionIsRetriedOnceSignedIn() throws Exception {
        StubServer.Designate designate = invite("13-15-retry", true);
        // With no valid session on the server, the trust acceptance cannot go through and the link
        // data is cached for a retry.
        mServer.dropSessions();
        openLink(mServer.lastMail("trustInvitation", designate.email).link);
        waitUntil(() -> !CachedData.getCachedEmailLinkDataForRetry().isEmpty());
        assertNull(designate.trustAcceptedOn);

        AppTestSupport.signIn(designate.email, "Secret123");
        waitUntil(() -> designate.trustAcceptedOn != null);
    }

    /** Ann (signed in) names the person of an existing account her (trusted) designate. */
    private StubServer.Designate invite(String prefix, boolean trusted) throws Exception {
        // The invitee account is created before the invitation is sent, so the designate refers to
        // an existing account.
        String email = prefix + "-invited@example.com";
        AppTestSupport.createAccount(email, "Secret123");
        // The inviter is signed in because the server files the new designate under the current
        // account, read back below by that address.
        AppTestSupport.signIn(prefix + "@example.com", "Secret123");
        Designate designate = new Designate();
        designate.setFirstName("Bo");
        designate.setLastName("Lind");
        designate.setEmail(email);
        designate.setTrusted(trusted);
        CachedData.addNewDesignate(designate);
        // Each test passes its own prefix, so this inviter's list holds exactly the one designate
        // just added.
        return mServer.designates(prefix + "@example.com").get(0);
    }

    /** The link of the e-mail, opened on the phone: RouterActivity, then the app's screen it brings up. */
    private static void openLink(String link) {
        // ACTION_VIEW with the BROWSABLE category matches what a browser or mail app sends for a
        // tapped link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Fails if the manifest's intent filters no longer route this link to RouterActivity.
        assertEquals(RouterActivity.class.getName(), handler.activityInfo.name);
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, view).setup().get();
        // RouterActivity only forwards; the intent it starts is replayed into SplashActivity,
        // which does the acceptance work.
        Intent next = shadowOf(router).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, next).setup();
    }
}
