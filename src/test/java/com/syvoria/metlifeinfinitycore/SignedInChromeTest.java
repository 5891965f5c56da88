/*
 * Checks what every signed-in screen shares: the action-bar button that opens the sliding menu,
 * the screen each menu entry starts, back-key and logout handling, and the bottom bar with its add
 * panel. Tests sign in through AppTestSupport, click views and read each started intent from the
 * activity's shadow. openMenu opens the menu only when it is closed, so the entry loop can call it
 * before every click. The add panel is compared by its buttons' content descriptions, which differ
 * between the home screen and a collection screen.
 */
package com.syvoria.metlifeinfinitycore;

import static com.syvoria.metlifeinfinitycore.AppTestSupport.signIn;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.visibleTexts;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What every signed-in screen shares: the action bar with the sliding menu, and the bottom bar with its add panel. */
@RunWith(RobolectricTestRunner.class)
public class SignedInChromeTest {

    @Before
    public void setUp() {
        AppTestSupport.startApp();
    }

    @Test
    public void eachSlidingMenuEntryOpensItsScreen() throws Exception {
        MainActivity main = signIn("c7-menu@example.com", "Secret123");
        // Each row pairs a menu entry's view id with the activity it must start; the order matters
        // because later checks pick intents by position, 4 for support, 5 for misuse and 6 to 8
        // for the web pages.
        Object[][] entries = {
                {R.id.omf_text_menu_settings, EditSettingsActivity.class},
                {R.id.omf_text_menu_uploads, UploadsActivity.class},
                {R.id.omf_text_menu_template_gallery, ViewTemplateCollectionGalleryActivity.class},
                {R.id.omf_text_menu_tutorial, TutorialActivity.class},
                {R.id.omf_text_menu_support, SendEmailActivity.class},
                {R.id.omf_text_menu_misuse, SendEmailActivity.class},
                {R.id.omf_text_menu_faq, WebBrowserActivity.class},
                {R.id.omf_text_menu_tc, WebBrowserActivity.class},
                {R.id.omf_text_menu_privacy, WebBrowserActivity.class},
                {R.id.omf_text_menu_about, AboutActivity.class}};
        // The uploads entry carries a count, zero for a new account, laid out on separate lines as
        // visibleTexts reports it.
        assertTrue(visibleTexts(openMenu(main)).contains("Uploads\n(0)\n"));
        List<Intent> opened = new ArrayList<>();
        for (Object[] entry : entries) {
            // The menu is reopened each time because an entry may close it when it starts its
            // screen.
            openMenu(main).findViewById((Integer) entry[0]).performClick();
            // getNextStartedActivity consumes the intent, so each entry's intent is read exactly
            // once and kept in the list.
            opened.add(shadowOf(main).getNextStartedActivity());
            assertEquals(((Class<?>) entry[1]).getName(), opened.get(opened.size() - 1).getComponent().getClassName());
        }
        // Each default is the opposite of the expected value, so a missing extra fails: support
        // must carry false and misuse true, giving "false true".
        assertEquals("false true", opened.get(4).getBooleanExtra("ReportMisuse", true) + " " + opened.get(5).getBooleanExtra("ReportMisuse", false));
        // The FAQ address is built on the server URL and carries a lang parameter.
        assertTrue(opened.get(6).getStringExtra("Url").startsWith(AppTestSupport.server().url() + "/content/faq?lang="));
        assertTrue(opened.get(7).getStringExtra("Url").contains("/content/terms?"));
        assertTrue(opened.get(8).getStringExtra("Url").contains("/content/privacy?"));

        openMenu(main).findViewById(R.id.omf_menu_close).performClick();
        // Closing slides the menu away over time, hence the wait.
        waitUntil(() -> !main.mSlidingMenu.isMenuShowing());
        // Back while the menu is open only closes the menu.
        openMenu(main).onBackPressed();
        assertFalse(main.mSlidingMenu.isMenuShowing());
        // Back with the menu closed leaves for the sign-in screen.
        main.onBackPressed();
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        openMenu(main).findViewById(R.id.omf_text_menu_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling the logout starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The menu is still showing after the cancel, so the entry is clicked directly.
        main.findViewById(R.id.omf_text_menu_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(main::isFinishing);
        // A confirmed logout hands the sign-in screen a LOGOUT flag.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("LOGOUT", false));
    }

    @Test
    public void bottomBarOpensDesignatesAndItsAddPanelOffersWhatTheScreenAdds() throws Exception {
        MainActivity main = signIn("c7-bar@example.com", "Secret123");
        main.findViewById(R.id.amf_image_designates).performClick();
        assertEquals(ViewDesignatesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.amf_image_colletions).performClick();
        // On the home screen the collections icon starts nothing, as that screen is already shown.
        assertNull(shadowOf(main).getNextStartedActivity());

        View panel = main.findViewById(R.id.amf_linear_add_menu);
        // The add panel stays hidden until the add icon is pressed.
        assertEquals(View.GONE, panel.getVisibility());
        main.findViewById(R.id.amf_image_add).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("[Add collection, New designate]", words(panel));
        panel.findViewById(R.id.menu_add_designate).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The collection screen is built from its own opening intent rather than by going through
        // the home list.
        Intent view = ViewCollectionActivity.createOpeningIntent(main, 1L, false);
        ViewCollectionActivity collection = Robolectric.buildActivity(ViewCollectionActivity.class, view).setup().get();
        View viewPanel = collection.findViewById(R.id.amf_linear_add_menu);
        // A collection screen offers the media actions as well as a new designate.
        assertEquals("[Add photo, Add video, Select a document, Add audio, New designate]", words(viewPanel));
        collection.findViewById(R.id.amf_image_colletions).performClick();
        // From a collection the collections icon goes back home and finishes the collection
        // screen.
        assertEquals(MainActivity.class.getName(), shadowOf(collection).getNextStartedActivity().getComponent().getClassName());
        assertTrue(collection.isFinishing());
    }

    private static MainActivity openMenu(MainActivity main) {
        // Returns at once when the menu is already open, so the icon is not clicked a second time.
        if (main.mSlidingMenu.isMenuShowing()) {
            return main;
        }
        View menuButton = main.getActionBar().getCustomView().findViewById(R.id.actionbar_notification_icon);
        // isShown fails if the button or any of its parents is hidden.
        assertTrue(menuButton.isShown());
        menuButton.performClick();
        waitUntil(() -> main.mSlidingMenu.isMenuShowing());
        return main;
    }

    /** The words of the panel's buttons, as a screen reader says them. */
    private static String words(View panel) {
        // Children without a description are skipped; the result is in List.toString form, e.g.
        // "[Add collection, New designate]".
        List<CharSequence> words = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) panel).getChildCount(); i++) {
            if (((ViewGroup) panel).getChildAt(i).getContentDescription() != null) {
                words.add(((ViewGroup) panel).getChildAt(i).getContentDescription());
            }
        }
        return words.toString();
    }
}
